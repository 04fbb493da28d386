/*
 * Push-settings fragment that only supplies fragment_setting_push as its layout; refresh, view
 * setup and click handling are all empty.
 */
package com.study.teacher.fragment;

import android.os.Bundle;
import android.view.View;

import com.earn.teacher.R;
import com.pelbeza.commons.base.AndFragment;

public class SettingPushFragment extends AndFragment implements View.OnClickListener {
    @Override
    public void onRefreshUI() {
    }

    @Override
    protected int contentView() {
        return R.layout.fragment_setting_push;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
    }
}
