/*
 * Signs a teacher in by phone number or email, with email registration embedded below as
 * RegistFragment and phone registration handed to RegistActivity. login reads the two fields,
 * rejects empty input and picks the API by the account's shape. On success the reply is saved
 * through UserModelManage with an MD5 password filled in, TeacherApplication.login runs and the
 * screen closes; onResume also closes it once another flow has left a teacher logged in.
 */
package com.study.teacher.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.earn.teacher.R;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.base.BaseActivity;
import com.study.library.model.Teacher;
import com.study.library.tools.ToolUtil;
import com.study.teacher.TeacherApplication;
import com.study.teacher.fragment.login.RegistFragment;
import com.study.teacher.modelmanage.UserModelManage;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.tools.MD5;

import org.json.JSONObject;

/**
 * 登录页面：手机号或邮箱登录，下方是邮箱注册（RegistFragment），手机号注册在 RegistActivity。
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound to the content view in onCreate; every field read and click binding goes through it.
     */
    private AndQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录");
        aq = new AndQuery(this, findViewById(android.R.id.content));
        aq.id(R.id.login_btn).clicked(this);
        aq.id(R.id.login_phone_regist_btn).clicked(this);
        // RegistFragment logs the new teacher in and finishes this activity itself.
        replaceFragment(R.id.login_regist_container, new RegistFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a finished phone registration.
        if (UserModelManage.getInstance().isLogin()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.login_phone_regist_btn:
                startActivityClass(RegistActivity.class);
                break;
            default:
                break;
        }
    }

    private void login() {
        // The account is trimmed but the password is not, so spaces typed in a password are sent
        // as part of it.
        String account = aq.id(R.id.login_account_et).getText().toString().trim();
        final String password = aq.id(R.id.login_password_et).getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showToastShort("请输入账号和密码");
            return;
        }
        ResultCallback callback = new ResultCallback() {
            @Override
            protected void onResultSuccess(JSONObject json) {
                Teacher teacher = dataAsBean(json, Teacher.class);
                // The saved password is the MD5 every later request sends.
                if (TextUtils.isEmpty(teacher.getPassword())) {
                    teacher.setPassword(MD5.getMD5(password.getBytes()));
                }
                UserModelManage.getInstance().saveTeacherJsonInfo(teacher);
                ((TeacherApplication) getApplication()).login();
                // A first-time teacher goes on to RegistActivity, which shows only the profile
                // form because the teacher is already saved as logged in by this point.
                if (teacher.isFirstRegist()) {
                    startActivityClass(RegistActivity.class);
                }
                // Finishes even after starting RegistActivity, so Back from that screen does not
                // return to login.
                finish();
            }

            @Override
            protected void onResultFailed(JSONObject json) {
                // The failure reply's message is shown as it comes; the fields keep their text for
                // another try.
                showToastShort(ToolUtil.getMsg(json));
            }
        };
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在登录");
        // The dialog is passed to the query that makes the request, with the message set above.
        AndQuery query = aq.progress(dialog);
        if (account.matches("\\d{11}")) {
            TeacherApi.login(query, callback, account, password);
        } else {
            TeacherApi.loginWithEmail(query, callback, account, password);
        }
    }
}
