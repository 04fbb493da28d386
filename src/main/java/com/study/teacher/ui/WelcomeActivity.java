/*
 * Sets the welcome layout, starts MainActivity at once and finishes itself, so this screen does
 * not stay on the back stack.
 */
package com.study.teacher.ui;

import android.os.Bundle;

import com.earn.teacher.R;
import com.study.library.base.BaseActivity;

/**
 * 欢迎页面。
 *
 */
public class WelcomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        startActivityClass(MainActivity.class);
        finish();
    }
}
