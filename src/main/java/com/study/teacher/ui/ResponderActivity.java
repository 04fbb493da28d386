/*
 * Hosts a new ResponderFragment through replaceFragmentWithSile after the base onCreate; the
 * activity holds no state of its own.
 */
package com.study.teacher.ui;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.ResponderFragment;

/**
 * 回答 问题的activity
 *
 */
public class ResponderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragmentWithSile(new ResponderFragment());
    }
}
