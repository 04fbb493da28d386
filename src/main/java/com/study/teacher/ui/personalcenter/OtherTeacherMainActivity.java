/*
 * Chooses the profile fragment from the "intent_teacher" extra, a JSON string that fastjson parses
 * into a Teacher. PersonalMainFragment is shown only when a user is logged in and the parsed id
 * matches the logged-in teacher's id. Every other case gets OtherTeacherMainFragment.
 */
package com.study.teacher.ui.personalcenter;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.study.library.base.BaseActivity;
import com.study.library.model.Teacher;
import com.study.teacher.fragment.personalcenter.OtherTeacherMainFragment;
import com.study.teacher.fragment.personalcenter.PersonalMainFragment;
import com.study.teacher.modelmanage.UserModelManage;

/**
 * 查看别的老师 的activity，若是自己则显示个人主页
 *
 */
public class OtherTeacherMainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isMe =false;
        Intent intent = getIntent() ;
        // Without this extra, isMe stays false and the page for another teacher is shown.
        if (intent.hasExtra("intent_teacher")){
            String teacherStr = intent.getStringExtra("intent_teacher");
            Teacher teacher = JSON.parseObject(teacherStr,Teacher.class) ;
            // The login check must come first, because getTeacher is only read for a logged-in
            // user.
            if (UserModelManage.getInstance().isLogin()){
                if (teacher.getId() == UserModelManage.getInstance().getTeacher().getId()){
                    isMe=true;
                }
            }
        }
        if (isMe){
            replaceFragmentWithSile(new PersonalMainFragment());
        } else {
            replaceFragmentWithSile(new OtherTeacherMainFragment());

        }
    }
}
