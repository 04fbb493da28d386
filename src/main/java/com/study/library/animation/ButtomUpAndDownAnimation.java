/*
 * Slides a bottom panel in and out with 300 ms translate animations. showView makes the view
 * visible and moves it up from one own height below. hideView moves it down and sets it GONE when
 * the animation ends. mShown keeps the last request, so an end callback arriving after a later
 * showView leaves the panel visible.
 */
package com.study.library.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 底部面板从下方滑入/滑出
 */
public class ButtomUpAndDownAnimation {
	private static final long DURATION = 300;

	private View mTarget;
	// Last requested state; a hide animation that ends after showView() must not hide the panel.
	private boolean mShown;

	public ButtomUpAndDownAnimation(Context context, View target) {
		mTarget = target;
	}

	public void showView() {
		mShown = true;
		// Drops any running hide animation before the slide-in starts.
		mTarget.clearAnimation();
		mTarget.setVisibility(View.VISIBLE);
		// Self-relative values, so the panel's height need not be known yet.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(DURATION);
		mTarget.startAnimation(animation);
	}

	public void hideView() {
		mShown = false;
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Checked when the animation ends, because showView may have been called while it
				// ran.
				if (!mShown) {
					mTarget.setVisibility(View.GONE);
				}
			}
		});
		mTarget.startAnimation(animation);
	}
}
