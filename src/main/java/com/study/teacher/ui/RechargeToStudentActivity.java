/*
 * Shows RechargeToStudentFragment only when UserModelManage reports a logged-in user. Otherwise it
 * starts LoginActivity, adds no fragment, and does not finish itself here.
 */
package com.study.teacher.ui;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.RechargeToStudentFragment;
import com.study.teacher.modelmanage.UserModelManage;

/**
 * 充值给学生页面。未登录时跳转到登录页面。
 *
 */
public class RechargeToStudentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserModelManage.getInstance().isLogin()) {
            replaceFragmentWithSile(new RechargeToStudentFragment());
        }else{
            startActivityClass(LoginActivity.class);
        }

    }
}
