/*
 * Handles push service callbacks. onBind reports the push user id to the server together with the
 * logged-in teacher's credentials. onMessage parses the payload as a Message, drops it when the
 * matching switch in the default shared preferences is off, picks a notification id and posts a
 * notification whose tap opens MessageActivity. onNotificationClicked opens the same screen for
 * notifications the service posted itself. New-question messages and common messages each reuse
 * one id held in a public static field, while every other type gets a fresh id. The tag and unbind
 * callbacks do nothing.
 */
package com.study.teacher.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Html;

import com.alibaba.fastjson.JSON;
import com.earn.teacher.R;
import com.study.library.api.base.BaseApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.Message;
import com.study.library.model.MessageType;
import com.study.library.model.Teacher;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.message.MessageActivity;
import com.pelbeza.commons.androidquery.AndQuery;

import java.util.List;

import org.json.JSONObject;

/**
 * 百度推送的接收者：上传推送的用户id，把推送的消息显示为通知，点击通知打开消息页面。
 */
public class PushMessageReceiver extends com.baidu.android.pushservice.PushMessageReceiver {

    /**
     * Notification id of the unread common message (common, certificate and follow-up messages),
     * -1 when there is none; a newer one replaces it instead of stacking. MessageActivity resets it.
     */
    public static int commonMessageId = -1;
    /**
     * The same for new questions.
     */
    public static int newQuestionId = -1;

    /**
     * Starts at 1, so -1 stays free to mean none. For example, a first common message gets 1, a
     * new question then gets 2, two messages of another type get 3 and 4, and a second common
     * message reuses 1 while commonMessageId is still set.
     */
    private static int nextNotificationId = 1;

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                       String requestId) {
        Teacher teacher = UserModelManage.getInstance().getTeacher();
        // Only a successful bind (errorCode 0) with a logged-in teacher is reported, and the empty
        // success callback ignores the reply.
        if (errorCode == 0 && teacher != null) {
            BaseApi.updatePushUserId(new AndQuery(context), new ResultCallback() {
                @Override
                protected void onResultSuccess(JSONObject json) {
                }
            }, TeacherStaticValues.mbApiKey, userId, teacher.getId(), teacher.getPassword());
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Message msg = JSON.parseObject(message, Message.class);
        // Picks which preference switch applies: new-question types use one switch, every other
        // type uses the general message switch.
        boolean newQuestion = msg.getType() == MessageType.NEW_QUESTION
                || msg.getType() == MessageType.NEW_QUESTION_FOR_TARGET_TEACHER;
        // The switches of the push settings screen (SettingPushActivity, xml/test4preference).
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(newQuestion ? "push_new_question" : "push_message", true)) {
            return;
        }
        int id;
        switch (msg.getType()) {
            case NEW_QUESTION:
            case NEW_QUESTION_FOR_TARGET_TEACHER:
                // The first message of this kind takes a fresh id; later ones reuse it, so their
                // notification replaces the earlier one.
                if (newQuestionId == -1) {
                    newQuestionId = nextNotificationId++;
                }
                id = newQuestionId;
                break;
            case COMMON_MESSAGE:
            case CERTIFICATE_APPLY_SUCCESS:
            case CERTIFICATE_APPLY_FAILED:
            case QUESTION_ADDITIONAL_COMMENT:
                if (commonMessageId == -1) {
                    commonMessageId = nextNotificationId++;
                }
                id = commonMessageId;
                break;
            default:
                id = nextNotificationId++;
                break;
        }
        // The request code keeps each notification's message apart.
        PendingIntent open = PendingIntent.getActivity(context, id, messageIntent(context, msg),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Because of FLAG_UPDATE_CURRENT, a reused id replaces the message extra in the pending
        // intent, so tapping a replaced notification opens the newest message. The title is read
        // as HTML, and auto-cancel removes the notification once it is tapped.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(Html.fromHtml(msg.getTitle()))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /**
     * A notification the push service showed itself, its custom content being the message.
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        // customContentString must hold Message JSON for the screen to receive its message.
        context.startActivity(messageIntent(context, JSON.parseObject(customContentString, Message.class)));
    }

    /**
     * MessageActivity handles every message type (MessageHandler.messageDeal only opens PAID and
     * REFUND).
     */
    private static Intent messageIntent(Context context, Message message) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("message", JSON.toJSONString(message));
        // NEW_TASK is needed because these contexts start the activity from outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                          String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                          String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    }
}
