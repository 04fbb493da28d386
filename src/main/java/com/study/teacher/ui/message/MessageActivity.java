/*
 * Hosts a new MessageDetailFragment through replaceFragmentWithSile after the base onCreate; the
 * activity holds no state of its own.
 */
package com.study.teacher.ui.message;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.message.MessageDetailFragment;

/**
 * 消息页面
 *
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        replaceFragmentWithSile(new MessageDetailFragment());

    }

}
