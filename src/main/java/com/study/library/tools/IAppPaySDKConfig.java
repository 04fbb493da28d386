/*
 * Holds static constants: an app name, an app key and an id string, and five integer ware ids
 * numbered 1 to 5.
 */
package com.study.library.tools;

public class IAppPaySDKConfig {
    public static final String APP_NAME = "猫头鹰小老师";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_ID = "YOUR_APP_ID";

    public static final int WARES_ID_1 = 1;
    public static final int WARES_ID_2 = 2;
    public static final int WARES_ID_3 = 3;
    public static final int WARES_ID_4 = 4;
    public static final int WARES_ID_5 = 5;


}
