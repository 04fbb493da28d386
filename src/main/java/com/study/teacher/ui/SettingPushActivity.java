/*
 * Builds a preference screen from R.xml.test4preference on the platform PreferenceActivity, not on
 * BaseActivity like its sibling screens.
 */
package com.study.teacher.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.earn.teacher.R;

/**
 * 推送设置
 *
 */
public class SettingPushActivity extends PreferenceActivity {
    boolean dir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.test4preference);
    }

}
