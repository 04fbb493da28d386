/*
 * Hosts a new WithdrawalFragment through replaceFragmentWithSile after the base onCreate; the
 * activity keeps no state of its own.
 */
package com.study.teacher.ui.personalcenter;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.personalcenter.WithdrawalFragment;

public class WithdrawalActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragmentWithSile(new WithdrawalFragment());

    }
}
