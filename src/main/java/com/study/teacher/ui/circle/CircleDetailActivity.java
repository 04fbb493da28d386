/*
 * Hosts a CircleDetailFragment, kept in a public field, and lets that fragment handle the back key
 * before the activity does.
 */
package com.study.teacher.ui.circle;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.circle.CircleDetailFragment;

/**
 * 圈子某条的详情
 *
 */
public class CircleDetailActivity extends BaseActivity {

    public CircleDetailFragment mCircleDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCircleDetailFragment = new CircleDetailFragment();
        replaceFragmentWithSile(mCircleDetailFragment);
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it has consumed the back press. Only when it returns
        // false does the default handling run and close the activity.
        boolean hasDo=  mCircleDetailFragment.onBackPressed();
        if (!hasDo){
            super.onBackPressed();
        }
    }
}
