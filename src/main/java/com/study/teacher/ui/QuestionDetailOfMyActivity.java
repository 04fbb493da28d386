/*
 * Hosts a QuestionDetailOfMyFragment and keeps it in mFragment so the activity can let that
 * fragment build the options menu.
 */
package com.study.teacher.ui;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.QuestionDetailOfMyFragment;

/**
 * 我的问答的某个问题详情，菜单由fragment提供。
 *
 */
public class QuestionDetailOfMyActivity extends BaseActivity {
    QuestionDetailOfMyFragment mFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = new QuestionDetailOfMyFragment();
        replaceFragmentWithSile(mFragment);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // mFragment is assigned in onCreate, which runs before the options menu is created, so the
        // call has a fragment to reach.
        return mFragment.onCreateOptionsMenu(menu);
    }
}
