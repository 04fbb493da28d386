/*
 * Hosts a new WebViewFragment through replaceFragmentWithSile after the base onCreate; the
 * activity adds no other behaviour.
 */
package com.study.teacher.ui;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.library.fragment.WebViewFragment;

/**
 * 网页加载 页面
 *
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewFragment fra = new WebViewFragment();
        replaceFragmentWithSile(fra);
    }
}
