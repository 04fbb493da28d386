/*
 * Hosts a new RankContainerFragment through replaceFragmentWithSile once the base onCreate has
 * run; no other state or behaviour is added.
 */
package com.study.teacher.ui;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.rank.RankContainerFragment;

/**
 * 排行
 *
 */
public class RankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RankContainerFragment fra = new RankContainerFragment();
        replaceFragmentWithSile(fra);
    }

}
