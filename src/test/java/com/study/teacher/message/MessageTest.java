/*
 * Tests the teacher's message list, the message detail screen and the push receiver. MESSAGES
 * seeds one message of each type for teacher 1; messageList logs in, opens the list from the side
 * menu and waits until the refreshed gold and all seven rows are in, and open clicks a row and
 * starts MessageActivity with the intent that click produced. PushMessageReceiver keeps the ids of
 * pending notifications in static fields, which the tests set and check and restorePush sets back
 * to -1 after each test.
 */
package com.study.teacher.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.earn.teacher.R;
import com.study.library.emoticons.EmotionManager;
import com.study.teacher.AppTestCase;
import com.study.teacher.TeacherApplication;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.push.PushMessageReceiver;
import com.study.teacher.ui.MainActivity;
import com.study.teacher.ui.QuestionDetailOfMyActivity;
import com.study.teacher.ui.ResponderActivity;
import com.study.teacher.ui.circle.CircleDetailActivity;
import com.study.teacher.ui.message.MessageActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/** The message list, opening a message, and messages pushed through the push service. */
public class MessageTest extends AppTestCase {
	/**
	 * A JSON member rather than a whole object, so it can be spliced into other seeds inside
	 * braces; the password is the base class's PASSWORD_MD5.
	 */
	private static final String TEACHER = """
			"teachers":[{"id":1,"name":"王老师","password":"%s","gold":10}]"""
			.formatted(PASSWORD_MD5);
	/**
	 * createdTime falls from 9000 to 3000 as id rises, and the tests reach each message at row
	 * index id minus one. Inside the text block \\" becomes \" in the JSON, a quote within the
	 * title's img tags.
	 */
	private static final String MESSAGES = """
			{%s,"messages":[
			 {"id":1,"teacherId":1,"type":"PAID","title":"已支付","description":{"reason":"学生已采纳"},"createdTime":9000},
			 {"id":2,"teacherId":1,"type":"REFUND","title":"学生不满意","description":{"reason":"答案不完整"},"createdTime":8000},
			 {"id":3,"teacherId":1,"type":"WITHDRAWAL_SUCCESS","title":"提现成功",
			  "description":{"withdrawal":{"money":100,"createdTime":1400000000}},"createdTime":7000},
			 {"id":4,"teacherId":1,"type":"COMMON_MESSAGE","title":"通知","description":"系统维护","createdTime":6000},
			 {"id":5,"teacherId":1,"type":"STUDENT_POST_COMMENT","title":"好<img src=\\"2.png\\"><img src=\\"x.png\\">",
			  "description":{"studentPost":{"id":3,"title":"帖子"}},"createdTime":5000},
			 {"id":6,"teacherId":1,"type":"NEW_QUESTION","title":"新问题","description":{"question":{"id":7}},"createdTime":4000},
			 {"id":7,"teacherId":1,"type":"QUESTION_ADDITIONAL_COMMENT","title":"追问",
			  "description":{"question":{"id":8,"title":"1+1=?"}},"createdTime":3000}]}""".formatted(TEACHER);

	@After
	public void restorePush() {
		// -1 means no pending notification; the fields are static, so without this they would
		// carry into the next test.
		PushMessageReceiver.commonMessageId = -1;
		PushMessageReceiver.newQuestionId = -1;
	}

	/** The main screen's menu item "我的消息", its list loaded. */
	private static ListView messageList() {
		// Marks the saved gold stale, to wait for the main screen's own refresh below.
		loginAs(1).setGold(-1);
		MainActivity main = start(MainActivity.class);
		pickMenu(main, 0, 3);
		// The list view must exist, the gold must be back at the seeded 10, and all seven rows
		// must be loaded.
		waitFor(() -> main.findViewById(R.id.rlm_lv) != null && UserModelManage.getInstance().getTeacher().getGold() == 10
				&& count(list(main)) == 7);
		return list(main);
	}

	/** Clicks a row, as the user does, and opens MessageActivity with the intent the list sends. */
	private static MessageActivity open(ListView list, int index) {
		// clickRow returns the intent the row click started.
		Intent intent = clickRow(list, index);
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		return start(MessageActivity.class, intent);
	}

	private static String withdrawalText() {
		// Uses the JVM's default time zone, so the expected text matches wherever the test runs;
		// the seed's 1400000000 seconds become 1400000000000 ms, and the amount 100 reads 100.0.
		return "您在" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1400000000000L)) + "提现100.0元成功";
	}

	@Test
	public void listShowsEachTypeWithItsText() {
		seed(MESSAGES);
		ListView list = messageList();
		assertEquals("学生已采纳\n\n感谢您对我们软件的支持!", text(row(list, 0), R.id.message_tv));
		assertEquals("学生不满意\n\n理由：答案不完整", text(row(list, 1), R.id.message_tv));
		assertEquals("提现成功", text(row(list, 2), R.id.title_tv));
		// startsWith, because more text may follow the sentence.
		assertTrue(text(row(list, 2), R.id.message_tv).startsWith(withdrawalText()));
		assertEquals("系统维护", text(row(list, 3), R.id.message_tv));
		// The common message row shows no dot.
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.message_dot).getVisibility());

		View comment = row(list, 4);
		// A post-comment row shows a fixed title in place of the seeded one.
		assertEquals("你的帖子有人回复啦~~", text(comment, R.id.title_tv));
		Spanned span = (Spanned) ((TextView) comment.findViewById(R.id.message_tv)).getText();
		assertTrue(span.toString().startsWith("好"));
		ImageSpan[] emoticons = span.getSpans(0, span.length(), ImageSpan.class);
		// x.png names no emoticon: the row still shows, with the platform's placeholder for it.
		assertEquals(2, emoticons.length);
		// The first span must hold the very bitmap at emoticons[1], not a copy.
		assertSame(EmotionManager.getInstance(list.getContext()).emoticons[1], ((BitmapDrawable) emoticons[0].getDrawable()).getBitmap());
		assertEquals("新问题", text(row(list, 5), R.id.title_tv));
	}

	@Test
	public void openingAMessageLeadsWhereItShould() {
		seed(MESSAGES);
		ListView list = messageList();

		// A withdrawal shows its date and amount and refreshes the teacher's gold (here lowered by an admin).
		ReplacementServer.get("teachers", 1).put("gold", 4);
		MessageActivity withdrawal = open(list, 2);
		assertTrue(text(withdrawal, R.id.message_detail).startsWith(withdrawalText()));
		assertEquals(View.GONE, withdrawal.findViewById(R.id.question_detail).getVisibility());
		// The server's gold changed after the list loaded, so reaching 4 shows the detail screen
		// fetched the teacher again.
		waitFor(() -> UserModelManage.getInstance().getTeacher().getGold() == 4);
		// The refreshed teacher must keep the stored password hash.
		assertEquals(PASSWORD_MD5, UserModelManage.getInstance().getTeacher().getPassword());

		// A common message shows its text and clears the pending push notification.
		PushMessageReceiver.commonMessageId = 3;
		MessageActivity common = open(list, 3);
		assertEquals("系统维护", text(common, R.id.message_detail));
		assertEquals(-1, PushMessageReceiver.commonMessageId);

		// A new question opens the grab screen.
		PushMessageReceiver.newQuestionId = 2;
		// A new-question message finishes at once and forwards to ResponderActivity with question
		// id 7 taken from its description.
		assertTrue(open(list, 5).isFinishing());
		Intent grab = nextStarted();
		assertEquals(ResponderActivity.class.getName(), grab.getComponent().getClassName());
		assertEquals(7, grab.getIntExtra("questionid", -1));
		assertEquals(-1, PushMessageReceiver.newQuestionId);

		// A follow-up opens my answered question; a post comment opens the post.
		assertTrue(open(list, 6).isFinishing());
		Intent mine = nextStarted();
		assertEquals(QuestionDetailOfMyActivity.class.getName(), mine.getComponent().getClassName());
		// The question travels as a JSON string extra and is parsed back to check id 8.
		assertEquals(8, JSON.parseObject(mine.getStringExtra("question")).getIntValue("id"));
		assertTrue(open(list, 4).isFinishing());
		Intent post = nextStarted();
		assertEquals(CircleDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(3, JSON.parseObject(post.getStringExtra("postKey")).getIntValue("id"));
	}

	@Test
	public void boundPushUploadsItsUserIdOnlyWhenLoggedIn() {
		seed("{" + TEACHER + "}");
		TeacherApplication app = (TeacherApplication) RuntimeEnvironment.getApplication();
		// Before loginAs nobody is logged in, so the bind must not upload a push user id;
		// waitForRequests lets pending calls end before the null check.
		app.login();
		waitForRequests();
		assertNull(ReplacementServer.get("teachers", 1).getString("pushUserId"));

		loginAs(1);
		app.login();
		// With teacher 1 logged in, the same bind stores the push user id on the server.
		waitFor(() -> ReplacementServer.get("teachers", 1).getString("pushUserId") != null);
	}

	@Test
	public void pushedMessageNotifiesAndOpensMessageActivity() {
		seed("{" + TEACHER + "}");
		loginAs(1);
		Context app = RuntimeEnvironment.getApplication();
		((TeacherApplication) app).login();
		// Two common messages, then one new question.
		PushManager.deliverMessage(app, "{\"type\":\"COMMON_MESSAGE\",\"title\":\"旧通知\",\"description\":\"旧通知\"}", null);
		PushManager.deliverMessage(app, "{\"type\":\"COMMON_MESSAGE\",\"title\":\"新通知\",\"description\":\"新通知\"}", null);
		PushManager.deliverMessage(app, "{\"type\":\"NEW_QUESTION\",\"title\":\"新问题\"}", null);
		// The condition is met at once, so this call serves only the work waitFor does before it
		// checks.
		waitFor(() -> true);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		// A newer common message replaces the unread one; a new question has its own.
		assertEquals(2, notifications.size());
		// With new-question reminders switched off (SettingPushActivity), the next one is not shown.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("push_new_question", false).commit();
		// commit writes at once, so the receiver reads the switched-off reminder on this delivery.
		PushManager.deliverMessage(app, "{\"type\":\"NEW_QUESTION\",\"title\":\"又一个问题\"}", null);
		waitFor(() -> true);
		// The new-question notification still reads 新问题, so the one delivered with reminders off
		// did not replace it.
		assertEquals("新问题", shadowOf(shadowOf(manager).getNotification(PushMessageReceiver.newQuestionId)).getContentText().toString());

		Notification common = shadowOf(manager).getNotification(PushMessageReceiver.commonMessageId);
		assertNotNull(common);
		// The saved intent is what tapping the notification would start.
		Intent intent = shadowOf(common.contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		MessageActivity opened = start(MessageActivity.class, intent);
		assertEquals("新通知", text(opened, R.id.message_detail));
		// Opening the pushed message clears the pending common id.
		assertEquals(-1, PushMessageReceiver.commonMessageId);
	}
}
