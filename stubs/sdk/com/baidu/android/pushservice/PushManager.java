// Stand-in for the Baidu Cloud Push SDK's PushManager: no push service and no network; binding, unbinding and messages reach the app's own receiver as broadcasts.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class PushManager {

    private static final Random random = new Random();
    // The push service keeps one user id and channel id per installed app; here, per process.
    private static final String userId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
    private static final String channelId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
    private static boolean bound;

    public static void startWork(Context context, int loginType, String apiKey) {
        bound = true;
        Intent intent = receive(context, PushMessageReceiver.METHOD_BIND);
        // The API key stands in for the app id the push console would assign.
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(intent);
    }

    public static void stopWork(Context context) {
        bound = false;
        context.sendBroadcast(receive(context, PushMessageReceiver.METHOD_UNBIND));
    }

    /**
     * For tests: the push server sends a message to this app; nothing arrives while unbound.
     */
    public static void deliverMessage(Context context, String message, String customContent) {
        if (bound) {
            Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName());
            intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
            intent.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
            context.sendBroadcast(intent);
        }
    }

    private static Intent receive(Context context, String method) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
        // Binding and unbinding always report error code 0 here. The Baidu push SDK passes a
        // nonzero code to onBind when binding fails.
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(random.nextInt() & Integer.MAX_VALUE));
        return intent;
    }
}
