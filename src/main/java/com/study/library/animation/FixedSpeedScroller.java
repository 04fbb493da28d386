package com.study.library.animation;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that always scrolls for the same time, whatever duration ViewPager asks for (the 4-argument form passes through here); set
 * into ViewPager.mScroller by reflection.
 */
public class FixedSpeedScroller extends Scroller {
	// 滚动时长(毫秒)
	private static final int DURATION = 800;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The requested duration is ignored, so a short settle and a jump across several pages
		// both take 800 ms.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
