/*
 * Dialog with a title bar and a content area that holds one view supplied by the caller. The title
 * and view can be passed to the constructor or set before creation. onCreate inflates the layout,
 * adds the view so it fills the content area, and applies the title.
 */
package com.study.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.study.library.R;

public class ViewDialog extends Dialog {

	private View mView;
	private String stitle;
	private TextView title;

	public ViewDialog(Context context) {
		super(context, R.style.MyDialog);
		setCanceledOnTouchOutside(true);
	}

	public ViewDialog(Context context, String stitle, View view) {
		super(context, R.style.MyDialog);
		this.stitle = stitle;
		this.mView = view;
		setCanceledOnTouchOutside(true);
	}

	public ViewDialog(Context context, String stitle, View view, int theme) {
		super(context, theme);
		this.stitle = stitle;
		this.mView = view;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view);
		title = (TextView) findViewById(R.id.title);
		RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		// The view is added only here, so calling setView after the first show does not change the
		// displayed dialog.
		if (mView != null) {
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			contentLayout.addView(mView, rl);
		}
		title.setText(stitle);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setTitle(String text) {
		// Before onCreate the TextView does not exist yet, so only stitle is stored and then
		// applied at creation.
		if (title != null)
			title.setText(text);

		stitle = text;
	}

	public void setView(View view) {
		mView = view;
	}

	@Override
	public void show() {
		super.show();
	}
}
