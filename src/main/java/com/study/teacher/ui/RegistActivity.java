/*
 * Registers a teacher in one of two modes, chosen in onCreate by whether a teacher is logged in.
 * Logged out, RegistPhoneFragment checks the phone and code and passes them through
 * OnNextStepClicked, after which the profile form appears and submit calls register. Logged in,
 * the password field is hidden, the form shows at once and submit calls firstUpdate with the
 * stored teacher's id, password, description and avatar. Either way the reply is saved through
 * UserModelManage and the screen finishes; only a fresh registration also runs
 * TeacherApplication.login.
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
import com.study.library.model.Identity;
import com.study.library.model.Teacher;
import com.study.library.tools.ToolUtil;
import com.study.teacher.TeacherApplication;
import com.study.teacher.fragment.login.RegistPhoneFragment;
import com.study.teacher.modelmanage.UserModelManage;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.tools.MD5;

import org.json.JSONObject;

/**
 * 注册页面。未登录时：手机号验证（RegistPhoneFragment），再填写资料注册；
 * 第一次注册后已登录时：只填写资料（首次更新）。
 *
 */
public class RegistActivity extends BaseActivity implements RegistPhoneFragment.OnNextStepListener,
        View.OnClickListener {

    private AndQuery aq;
    /**
     * phoneNumber and validateCode stay null until OnNextStepClicked; the logged-in mode never
     * sets them and never sends them.
     */
    private String phoneNumber;
    private String validateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        aq = new AndQuery(this, findViewById(android.R.id.content));
        aq.id(R.id.regist_submit_btn).clicked(this);
        if (UserModelManage.getInstance().isLogin()) {
            setTitle("完善资料");
            // The logged-in teacher already has a password.
            aq.id(R.id.regist_password_et).gone();
            showProfile();
        } else {
            setTitle("手机号注册");
            replaceFragment(R.id.regist_phone_container, new RegistPhoneFragment());
        }
    }

    /**
     * The SMS code has been checked; it is sent again with the registration.
     */
    @Override
    public void OnNextStepClicked(String phoneNumber, String validateCode) {
        this.phoneNumber = phoneNumber;
        this.validateCode = validateCode;
        showProfile();
    }

    /**
     * Swaps the phone step for the profile form; both modes reach the form only through here.
     */
    private void showProfile() {
        aq.id(R.id.regist_phone_container).gone();
        aq.id(R.id.regist_profile_sv).visible();
    }

    @Override
    public void onClick(View v) {
        String name = aq.id(R.id.regist_name_et).getText().toString().trim();
        String password = aq.id(R.id.regist_password_et).getText().toString();
        String school = aq.id(R.id.regist_school_et).getText().toString().trim();
        // Only the student button is read: unchecked, including when neither button is checked,
        // gives SCHOOL_TEACHER.
        Identity identity = aq.id(R.id.regist_student_rb).isChecked() ? Identity.UNIVERSITY_STUDENT
                : Identity.SCHOOL_TEACHER;
        // Read on each submit; null means a fresh registration, and this value decides both the
        // password check and which API call is made.
        final Teacher teacher = UserModelManage.getInstance().getTeacher();
        if (TextUtils.isEmpty(name)) {
            showToastShort("姓名不能为空");
            return;
        }
        // The length rule applies only to a fresh registration: five characters are rejected, six
        // pass; the hidden field of a logged-in teacher is never checked.
        if (teacher == null && password.length() < 6) {
            showToastShort("密码输入少于6位");
            return;
        }
        // The MD5 the request sends; the reply may leave the password out.
        final String passwordMD5 = teacher != null ? teacher.getPassword() : MD5.getMD5(password.getBytes());
        ResultCallback callback = new ResultCallback() {
            @Override
            protected void onResultSuccess(JSONObject json) {
                Teacher registered = dataAsBean(json, Teacher.class);
                if (TextUtils.isEmpty(registered.getPassword())) {
                    registered.setPassword(passwordMD5);
                }
                UserModelManage.getInstance().saveTeacherJsonInfo(registered);
                // Only a fresh registration starts the session; a teacher completing the profile
                // is already logged in.
                if (teacher == null) {
                    ((TeacherApplication) getApplication()).login();
                }
                finish();
            }

            @Override
            protected void onResultFailed(JSONObject json) {
                showToastShort(ToolUtil.getMsg(json));
            }
        };
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在提交");
        AndQuery query = aq.progress(dialog);
        if (teacher != null) {
            // The stored password, description and avatar go back unchanged along with the new
            // name, identity and school.
            TeacherApi.firstUpdate(query, callback, teacher.getId(), teacher.getPassword(), name,
                    teacher.getDescription(), identity, school, null, teacher.getAvatar(), null);
        } else {
            // register receives the plain password; passwordMD5 is only what gets stored when the
            // reply leaves the password out.
            TeacherApi.register(query, callback, validateCode, phoneNumber, null, null, password, name,
                    identity, school);
        }
    }
}
