/*
 * Hosts a new OtherStudentMainFragment through replaceFragmentWithSile after the base onCreate;
 * the activity keeps no state of its own.
 */
package com.study.teacher.ui.personalcenter;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.personalcenter.OtherStudentMainFragment;

/**
 * 查看学生信息 的 activity
 */
public class OtherStudentMainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragmentWithSile(new OtherStudentMainFragment());
    }
}
