package com.study.library.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 页面中间的加载圈
 */
public class ProgressBarView {

	/**
	 * Adds a centred, initially GONE ProgressBar to the activity's content view and returns it.
	 * A null drawable keeps the platform's indeterminate drawable.
	 */
	public static ProgressBar createProgressBar(Activity activity, Drawable customIndeterminateDrawable) {
		ProgressBar progressBar = new ProgressBar(activity);
		progressBar.setVisibility(View.GONE);
		if (customIndeterminateDrawable != null) {
			progressBar.setIndeterminateDrawable(customIndeterminateDrawable);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(progressBar, lp);
		return progressBar;
	}
}
