/*
 * Hosts a new QuestionDetailFragment, handed to replaceFragmentWithSile after the base onCreate
 * has run; the activity keeps no state of its own.
 */
package com.study.teacher.ui;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.QuestionDetailFragment;

/**
 * 某个问题详情activity
 *
 */
public class QuestionDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragmentWithSile(new QuestionDetailFragment());
    }
}
