// Stand-in for the Umeng analytics SDK (MobclickAgent): events are only logged, and the online parameters are empty unless a test sets them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final Map<String, String> configParams = new HashMap<String, String>();

    public static void onEvent(Context context, String eventId, String label) {
        Log.d("MobclickAgent", "event " + eventId + ": " + label);
    }

    /**
     * Online parameter, "" when it is not set (the ad and charge switches are then off).
     */
    public static String getConfigParams(Context context, String key) {
        String value = configParams.get(key);
        return value == null ? "" : value;
    }

    /**
     * For tests: sets an online parameter as the analytics backend would; null unsets it.
     */
    public static void setConfigParams(String key, String value) {
        configParams.put(key, value);
    }
}
