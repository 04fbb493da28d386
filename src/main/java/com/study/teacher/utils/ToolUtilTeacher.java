/*
 * Sends the user to a companion app, or offers to download one. updateToThumb launches the first
 * of two packages that ToolUtil.isInstallApk reports as installed; if neither is installed it
 * calls updateOtherApp. updateOtherApp reads the package name, download URL, app name and message
 * from MobclickAgent online config parameters. It shows a dialog only when all of these are
 * non-empty, the configured package is not installed, isAdOpen is true and hasShowDialog is false.
 * Choosing to upgrade starts DownloadService with the URL and file name. hasShowDialog is static
 * and is never cleared in this class, so the dialog appears at most once per process unless other
 * code resets the flag.
 */
package com.study.teacher.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.study.library.dialog.DialogUtil;
import com.study.library.service.DownloadService;
import com.study.library.tools.ToolUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 老师端 工具类。
 *
 */
public class ToolUtilTeacher extends ToolUtil {

    /**
     * 跳转到学生端，未安装时提示下载。
     * @param context
     */
    public static void updateToThumb(Context context) {
        // The first package name takes priority; the second is checked only when the first is
        // absent.
        if (ToolUtil.isInstallApk(context,"com.muyu.thumb")) {
            Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage("com.muyu.thumb");
            context.startActivity(LaunchIntent);
        }else if (ToolUtil.isInstallApk(context,"com.study.student")){
            Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage("com.study.student");
            context.startActivity(LaunchIntent);
        } else{
            // The title passed here becomes the title of the upgrade dialog.
            updateOtherApp(context,"赚钱直通车");
        }


    }

    /**
     * 升级其他app的提醒。直接升级
     * @param context
     * @param title
     */
    public static void updateOtherApp(final Context context,String title){
        // A missing or empty config value, or a target package that is already installed, turns
        // off the prompt entirely.
        String updateAdPackageName = MobclickAgent.getConfigParams(context, "update_ad_package_name");
        if (!TextUtils.isEmpty(updateAdPackageName) && !ToolUtil.isInstallApk(context,updateAdPackageName)) {

            // isAdOpen is a further switch that must also be true before the other config values
            // are read.
            boolean updateAdOpen= isAdOpen(context);
            if (updateAdOpen) {
                final String downloadUrl = MobclickAgent.getConfigParams(context, "update_ad_url");
                final String appName = MobclickAgent.getConfigParams(context, "update_ad_name");
                String updateAdMsg = MobclickAgent.getConfigParams(context, "update_ad_msg");
                // The flag is set before the dialog is shown, so any later call, whether the
                // dialog is still open or already closed, shows nothing.
                if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(updateAdMsg) && !hasShowDialog){
                    hasShowDialog=true;
                    DialogUtil.showAlertDialog(context,
                            title,
                            updateAdMsg,
                            "升级", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The service is started from the application context, so the
                                    // download is not tied to the lifetime of the activity that
                                    // showed the dialog.
                                    Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
                                    // These extra keys must match the keys the service reads from
                                    // its intent.
                                    intent.putExtra("download_url",downloadUrl);
                                    intent.putExtra("file_name",appName);
                                    context.getApplicationContext().startService(intent);
                                    Toast.makeText(context,appName+" 开始下载!",Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }, "放弃", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining only closes the dialog; hasShowDialog stays true,
                                    // so the prompt is not offered again.
                                    dialog.dismiss();
                                }
                            });

                }
            }
        }
    }
    /**
     * Static and shared by every caller in the process; it becomes true once the prompt has been
     * shown.
     */
    public static boolean hasShowDialog=false;
}
