/*
 * Checks the swipe-back frame around a circle screen. The test seeds one circle, opens
 * StudentOneCircleActivity for it and finds the root_view_slide view. swipe drags right from x 5
 * along y 200, checks the content moved with the finger, releases and lets it settle. A
 * quarter-width drag must spring back to scroll 0 with the screen still open; a half-width drag
 * must finish it.
 */
package com.study.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.earn.teacher.R;
import com.study.teacher.AppTestCase;
import com.study.teacher.fragment.circle.StudentCircleTypeListFragment;
import com.study.teacher.ui.circle.StudentOneCircleActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A screen wrapped by BaseActivity.replaceFragmentWithSile follows a swipe from its left edge. */
public class SlideViewTest extends AppTestCase {

	@Test
	public void swipePastAThirdClosesTheScreenAShortOneSpringsBack() {
		seed("{\"circles\":[{\"id\":1,\"title\":\"学习圈\"}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentOneCircleActivity.class)
				.putExtra(StudentCircleTypeListFragment.CIRCLE_TYPE_KEY, "{\"id\":1}");
		StudentOneCircleActivity screen = start(StudentOneCircleActivity.class, intent);
		// Runs the pending layout so the slide view has its width.
		shadowOf(Looper.getMainLooper()).idle();
		View slide = screen.getWindow().getDecorView().findViewById(R.id.root_view_slide);
		int width = slide.getWidth();
		// A zero width would make both drags zero pixels long.
		assertTrue(width > 0);

		// On a 480-pixel width this is 120 pixels, under the third (160), so the content springs
		// back; the half-width drag below is 240, past it.
		swipe(slide, width / 4);
		assertEquals(0, slide.getScrollX());
		assertFalse(screen.isFinishing());

		swipe(slide, width / 2);
		assertTrue(screen.isFinishing());
	}

	/** Drags from the left edge by dx (the content follows the finger), releases, lets it settle. */
	private static void swipe(View slide, int dx) {
		long t = SystemClock.uptimeMillis();
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
		// Two moves 50 ms apart: first to half the distance, then to the full dx.
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5 + dx / 2, 200, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 5 + dx, 200, 0));
		// Dragging right by dx scrolls to -dx, so 120 pixels gives -120.
		assertEquals(-dx, slide.getScrollX());
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 5 + dx, 200, 0));
		// 500 ms of main-looper time lets the spring-back or closing animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
