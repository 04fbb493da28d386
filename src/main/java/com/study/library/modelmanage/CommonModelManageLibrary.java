/*
 * Keeps the student's chosen grade and subject both in memory and in SharedPreferences, so a
 * choice outlives a restart. Saves write the stored string and set the field. Reads fill the field
 * from storage on first use and fall back to ALL when nothing is stored. getSubject checks the
 * subject against the cached grade, so load or save the grade before reading the subject.
 */
package com.study.library.modelmanage;

import android.content.Context;
import android.text.TextUtils;

import com.study.library.model.Grade;
import com.study.library.model.Subject;
import com.study.library.tools.SharedPreferencesUtil;

public class CommonModelManageLibrary {

    private static CommonModelManageLibrary commonModelManage;
    private static Object lockKey = new Object();
    private Grade mGrade;
    private Subject mSubject;

    private CommonModelManageLibrary() {
    }

    /**
     * Creates the instance on a call that finds the field null, and returns the cached object
     * after that.
     */
    public static CommonModelManageLibrary getInstance() {
        if (null == commonModelManage) {
            synchronized (lockKey) {
                commonModelManage = new CommonModelManageLibrary();
            }
        }
        return commonModelManage;
    }


    public void saveGrade(Grade grade, Context context) {
        if (null != grade) {
            SharedPreferencesUtil.getInstance(context).saveString("student_grade", grade.toString());
            mGrade = grade;
        }
    }

    public Grade getGrade(Context context) {

        if (null == mGrade) {
            String grade = SharedPreferencesUtil.getInstance(context).getString("student_grade");
            if (TextUtils.isEmpty(grade)) {
                return Grade.ALL;
            }
            // The grade is cached only when a stored value exists, and the text saveGrade wrote
            // with toString must be a form valueOf accepts.
            mGrade = Grade.valueOf(grade);
        }
        return mGrade;
    }


    public boolean hasGrade(Context context) {
        getGrade(context);
        // This is false only when nothing is stored, because getGrade then returns ALL without
        // caching it.
        return mGrade != null;
    }


    public void saveSubject(Subject subject, Context context) {
        if (null != subject) {
            SharedPreferencesUtil.getInstance(context).saveString("student_subject", subject.toString());
            mSubject = subject;
        }
    }

    public Subject getSubject(Context context) {

        if (null == mSubject) {
            String subjectStr = SharedPreferencesUtil.getInstance(context).getString("student_subject");
            if (TextUtils.isEmpty(subjectStr)) {
                return Subject.ALL;
            }
            mSubject = Subject.valueOf(subjectStr);
        }
        // This reads the field rather than calling getGrade, so with no grade cached, or with a
        // subject the grade does not list, the result is ALL.
        if (mGrade != null) {
            for (Subject sub : mGrade.getSubjects()) {
                if (sub.equals(mSubject)) {
                    return mSubject;
                }
            }
            return Subject.ALL;
        } else {
            return Subject.ALL;
        }
    }

}
