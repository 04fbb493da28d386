/*
 * Keeps the logged-in teacher in an app-wide singleton backed by shared preferences. getTeacher
 * reads and parses the stored JSON only on first use. saveTeacherJsonInfo and cleanTeacherInfor
 * replace the cached value and the stored string together and set loaded, so storage is not read
 * again over them. updateTeacherInfor refreshes the teacher from the server and keeps the stored
 * password.
 */
package com.study.teacher.modelmanage;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.Teacher;
import com.study.library.tools.SharedPreferencesUtil;
import com.study.teacher.TeacherApplication;
import com.study.teacher.TeacherStaticValues;
import com.pelbeza.commons.androidquery.AndQuery;

import org.json.JSONObject;

/**
 * 登录的教师。保存为JSON（TeacherStaticValues.TEACHER_DATA），空值表示未登录。
 */
public class UserModelManage {

    private static UserModelManage instance;

    private Teacher teacher;
    /**
     * True once the cache matches storage; without it, a logged-out (null) teacher would reread
     * preferences on every call.
     */
    private boolean loaded;

    public static UserModelManage getInstance() {
        if (instance == null) {
            instance = new UserModelManage();
        }
        return instance;
    }

    /**
     * Always the same cached instance until the next save, so callers may change it and save it
     * back; null when logged out.
     */
    public Teacher getTeacher() {
        if (!loaded) {
            loaded = true;
            // A missing or empty string leaves teacher null, which counts as logged out.
            String json = preferences().getString(TeacherStaticValues.TEACHER_DATA);
            if (!TextUtils.isEmpty(json)) {
                teacher = JSON.parseObject(json, Teacher.class);
            }
        }
        return teacher;
    }

    public boolean isLogin() {
        return getTeacher() != null;
    }

    public void saveTeacherJsonInfo(Teacher teacher) {
        this.teacher = teacher;
        loaded = true;
        preferences().saveString(TeacherStaticValues.TEACHER_DATA, JSON.toJSONString(teacher));
    }

    /**
     * 从服务器更新教师信息（学币等）。服务器不返回密码，沿用保存的密码。
     */
    public void updateTeacherInfor(Context context) {
        if (isLogin()) {
            TeacherApi.getTeacher(new AndQuery(context), new ResultCallback() {
                @Override
                protected void onResultSuccess(JSONObject json) {
                    // A logout while the request was running must not be undone.
                    if (isLogin()) {
                        Teacher fresh = dataAsBean(json, Teacher.class);
                        // getTeacher() here returns the teacher cached when the reply arrives,
                        // which the isLogin check shows is not null.
                        fresh.setPassword(getTeacher().getPassword());
                        saveTeacherJsonInfo(fresh);
                    }
                }
            }, getTeacher().getId());
        }
    }

    /**
     * 退出登录：清除教师信息和他的答题学币设置。
     */
    public void cleanTeacherInfor() {
        teacher = null;
        loaded = true;
        // An empty string, rather than removing the key, is the logged-out marker that getTeacher
        // checks.
        preferences().saveString(TeacherStaticValues.TEACHER_DATA, "");
        preferences().saveString(TeacherStaticValues.SETTING_INFO_NEW, "");
    }

    private SharedPreferencesUtil preferences() {
        return SharedPreferencesUtil.getInstance(TeacherApplication.getInstance());
    }
}
