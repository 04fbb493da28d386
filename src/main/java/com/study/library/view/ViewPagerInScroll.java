/*
 * Keeps a chosen ancestor from stealing a swipe from this pager: while a gesture is down or moving
 * the ancestor is asked not to intercept, and on release or cancel it may intercept again. Without
 * setDisallowInterceptTouchEventView the pager behaves as a plain ViewPager.
 */
package com.study.library.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 在ScrollView 中使用 ViewPager， 快速左右滑动 ViewPager  会发生 抖动。
 *
 */
public class ViewPagerInScroll extends ViewPager {

    private ViewGroup mDisallowInterceptTouchEventView;

    public ViewPagerInScroll(Context context) {
        super(context);
    }

    public ViewPagerInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDisallowInterceptTouchEventView != null) {
            // The action is not masked, so secondary-pointer down and up events fall to the
            // default branch.
            int action = ev.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        // The pager's own interception decision is returned either way.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    public void setDisallowInterceptTouchEventView(ViewGroup view) {
        this.mDisallowInterceptTouchEventView = view;
    }
}
