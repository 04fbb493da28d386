/*
 * Hosts AnswerQuestionFragment, wrapped by replaceFragmentWithSile, for a question the teacher has
 * taken, and sends both the always-shown give-up menu item and the Back key to that fragment. The
 * menu item calls giveUp while Back calls confirmGiveUp, so mFragment must be set in onCreate
 * before either can fire.
 */
package com.study.teacher.ui;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.AnswerQuestionFragment;

/**
 * 回答抢到的问题，界面由AnswerQuestionFragment提供。
 *
 */
public class AnswerQuestionActivity extends BaseActivity {
    /**
     * Set once in onCreate; the menu listener and onBackPressed both call into this same instance.
     */
    private AnswerQuestionFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = new AnswerQuestionFragment();
        replaceFragmentWithSile(mFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem giveup = menu.add("放弃回答");
        // Always shown in the action bar, so giving up never depends on the overflow menu.
        giveup.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        giveup.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mFragment.giveUp();
                return true;
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving gives the question up, so Back asks first.
        mFragment.confirmGiveUp();
    }
}
