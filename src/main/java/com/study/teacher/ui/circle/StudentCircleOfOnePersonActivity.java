/*
 * Hosts a new StudentCircleOfOnePersonFragment through replaceFragmentWithSile after the base
 * onCreate; the activity holds no state of its own.
 */
package com.study.teacher.ui.circle;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.circle.StudentCircleOfOnePersonFragment;

/**
 * 某个学生的圈子记录
 *
 */
public class StudentCircleOfOnePersonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragmentWithSile(new StudentCircleOfOnePersonFragment());
    }
}
