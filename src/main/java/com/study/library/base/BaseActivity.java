/*
 * Common activity base. It stores itself and its application on create and keeps
 * AndApplication.topActivity pointing at the resumed activity. It adds FLAG_ACTIVITY_CLEAR_TOP to
 * every intent passed to startActivity or startActivityForResult. It also offers toast helpers, a
 * title setter that ignores empty text, and a fragment swap that first wraps the window content in
 * a SlideView.
 */
package com.study.library.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.study.library.R;
import com.study.library.view.SlideView;
import com.pelbeza.commons.base.AndActivity;
import com.pelbeza.commons.base.AndApplication;

public class BaseActivity extends AndActivity {
	public Activity mActivity;
	public Application mAppContext;

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		mActivity = this;
		mAppContext = getApplication();
	}

	/**
	 * 替换fragment(带滑动效果)
	 */
	public void replaceFragmentWithSile(Fragment fra) {
		// 滑动界面操作
		SlideView slideView = new SlideView(this);
		slideView.setId(R.id.root_view_slide);
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		// removeAllViews detaches the window's existing root child before it is re-added inside
		// slideView, because a view can have only one parent. Keeping this order preserves the
		// original content under the new wrapper.
		ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
		decorView.removeAllViews();
		decorView.addView(slideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		slideView.addView(decorChild, decorChild.getLayoutParams());

		// 替换fragment
		replaceFragment(android.R.id.content, fra);
	}

	public void startActivityClass(Class<?> clz) {
		Intent intent = new Intent(this, clz);
		// The target activity can read the caller's class name from the from_activity extra.
		// Calling super here skips the CLEAR_TOP flag that this class's startActivity would add.
		intent.putExtra("from_activity", this.getComponentName().getClassName());
		super.startActivity(intent);
	}

	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndApplication.topActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause, so topActivity is null after one activity pauses and before the next
		// one resumes.
		AndApplication.topActivity = null;
	}

	@Override
	public void startActivity(Intent intent) {
		// 目标Activity已在栈中时，清除其上方的Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// 目标Activity已在栈中时，清除其上方的Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		super.startActivityForResult(intent, requestCode);
	}

	public void showToastShort(String tip) {
		Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(String tip) {
		Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
	}

	public void showToastShort(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

}
