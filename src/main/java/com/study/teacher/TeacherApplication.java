/*
 * Application subclass that keeps a static reference to itself, reports whether the active network
 * is Wi-Fi, checks its own package name and signing digest at runtime, and starts or stops push
 * messaging around login and logout. onCreate stores the instance before initApp runs. getInstance
 * can also recover the instance from topActivity while the field is still null.
 */
package com.study.teacher;

import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.androidquery.util.AQUtility;
import com.baidu.android.pushservice.PushManager;
import com.study.library.BaseApplication;
import com.study.library.tools.EditImageUtil;
import com.study.library.tools.MD5;
import com.study.library.tools.ToolUtil;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.utils.ToolUtilTeacher;

public class TeacherApplication extends BaseApplication {

    private static TeacherApplication instance;

    /**
     * Returns null when onCreate has not yet stored the instance and topActivity is also null.
     */
    public static TeacherApplication getInstance() {
        if (instance == null && topActivity != null) {
            instance = (TeacherApplication) topActivity.getApplication();
        }

        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        initApp();
    }

    public boolean isWifi()
    {
        ConnectivityManager connectMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        // With no active network, info is null, and that counts as not Wi-Fi.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public void checkAppIntegrity()
    {
        // Compares the MD5 of the running package name with the expected digest from ToolUtil. A
        // mismatch throws a RuntimeException out to the caller.
        if(!MD5.md5(getPackageName()).equals(ToolUtil.getPackageMD5Teacher()))
        {
            throw new RuntimeException("t"+MD5.md5("second package")+"t");
        }
        String singInfo;
        if(AQUtility.isDebug())
        {
            singInfo = TeacherStaticValues.SIGNATURECONSTANTDEBUG;
        }
        else
        {
            singInfo = TeacherStaticValues.SIGNATURECONSTANT;
        }
        // The expected signing digest depends on debug mode, so debug and release builds are each
        // checked against their own constant.
        if(!ToolUtil.getSingInfoMD5Teacher(this).equals(singInfo))
        {
            throw new RuntimeException("t"+MD5.md5("second sign")+"t");
        }
        // Throws when the manifest marks the app debuggable while AQUtility reports that it is not
        // in debug mode.
        boolean isDebugging = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)!=0;
        if(isDebugging && !AQUtility.isDebug())
        {
            throw new RuntimeException("t"+MD5.md5("smali debug")+"t");
        }
    }

    private void initApp()
    {

    }

    public void exitApp()
    {
        // Clears the cached edited images and resets the shared dialog flag to false.
        EditImageUtil.getInstance().clearImageCache();
        ToolUtilTeacher.hasShowDialog = false;
    }

    public void login()
    {
        // 以API Key方式启动推送，第三个参数是API Key 也就是AppKey
        PushManager.startWork(getApplicationContext(), 0,
                TeacherStaticValues.mbApiKey);
    }

    public void logout()
    {
        // Stops push work before the stored teacher info is cleared.
        PushManager.stopWork(this);
        UserModelManage.getInstance().cleanTeacherInfor();
    }

}
