/*
 * Hosts a new StudentOneCircleFragment through replaceFragmentWithSile after the base onCreate;
 * the activity adds nothing else.
 */
package com.study.teacher.ui.circle;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.circle.StudentOneCircleFragment;

/**
 * 学生圈子单个
 *
 */
public class StudentOneCircleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragmentWithSile(new StudentOneCircleFragment());
    }
}
