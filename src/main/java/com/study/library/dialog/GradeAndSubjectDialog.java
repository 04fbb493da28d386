/*
 * Bottom-anchored dialog built on ViewDialog that hosts a GradeSubjectView for choosing a grade
 * and subject. The constructors hand the title and view to ViewDialog before creation. onCreate
 * then resizes the content area, anchors the window to the bottom and sets a slide-up animation.
 */
package com.study.library.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.study.library.R;
import com.study.library.model.Grade;
import com.study.library.model.Subject;
import com.study.library.tools.ToolUtil;
import com.study.library.view.GradeSubjectView;

public class GradeAndSubjectDialog extends ViewDialog implements GradeSubjectView.OnSelectListener {
	private Context mContext;

	public GradeAndSubjectDialog(Context context) {
		super(context);
		init(context, null, false);
	}

	public GradeAndSubjectDialog(Context context, String stitle) {
		super(context);
		init(context, stitle, false);
	}

	public GradeAndSubjectDialog(Context context, String stitle, boolean hasAll) {
		super(context);
		init(context, stitle, hasAll);
	}

	private void init(Context context, String stitle, boolean hasAll) {
		mContext = context;
		GradeSubjectView gradeView = new GradeSubjectView(context, hasAll);
		this.setTitle(stitle);
		this.setView(gradeView);
		gradeView.setOnSelectListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first, because ViewDialog.onCreate inflates the layout that holds
		// content_layout and adds the grade view to it.
		super.onCreate(savedInstanceState);
		// 内容区高度为半个屏幕加30dp
		RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
		// For example, a 1920 px screen with 30dp converting to 90 px gives 960 + 90 = 1050 px.
		lp.height = ToolUtil.getScreenHeight(mContext) / 2 + ToolUtil.dp2px(getContext(), 30);
		contentLayout.setLayoutParams(lp);

		Window window = getWindow();

		// 从底部弹出并设置显示动画
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DialogButtomUpAnim);
	}

	@Override
	public void getValue(Grade grade, Subject subject) {

	}

}
