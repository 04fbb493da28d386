/*
 * Hosts a new SettingMinGoldFragment through replaceFragmentWithSile after the base onCreate; the
 * activity adds no other behaviour.
 */
package com.study.teacher.ui.personalcenter;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.personalcenter.SettingMinGoldFragment;

/**
 * 设置最低学币的activity
 *
 */
public class SettingMinGoldActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      replaceFragmentWithSile(new SettingMinGoldFragment());
    }
}
