/*
 * Holds app-wide constants: keys for third-party sign-in, push and ads, key strings for stored
 * data, a page size of 15, and the expected signing digests that
 * TeacherApplication.checkAppIntegrity compares against.
 */
package com.study.teacher;

public class TeacherStaticValues {
    /*
 * 微信ID
 */
    public static String appID = "YOUR_WECHAT_APP_ID";
    public final static int PAGESIZE = 15;
    public final static String SETTING_INFO_NEW = "setting_info";
    public final static String YOUMI_APPID = "YOUR_YOUMI_APP_ID";
    public final static String YOUMI_APPSECRET = "YOUR_YOUMI_APP_SECRET";
    public static final String  SINA_SSO_APP_KEY = "YOUR_SINA_APP_KEY";

    public final static String AD_SHOW_TIME = "ad_show_time";

    public static final String  QQ_SSO_APP_KEY = "YOUR_QQ_APP_KEY";

    /**
     * Only one of these two digests is used, chosen by AQUtility.isDebug() in checkAppIntegrity.
     * It is compared with the signing-info MD5 from ToolUtil.
     */
    public final static String SIGNATURECONSTANTDEBUG = "de015935412f7fedcaacd609f820fc4a";
    public final static String SIGNATURECONSTANT = "37d13a90176068048eb1726c830c5551";
    public final static String TEACHER_DATA="student_data";
    public final static String DATA_ASSOCIATE_USER="data_associate_user";
    public final static String mbApiKey = "YOUR_PUSH_API_KEY";


}
