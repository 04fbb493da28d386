package com.study.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.earn.teacher.R;
import com.pelbeza.commons.CommonsTest;
import com.study.teacher.AppTestCase;
import com.study.teacher.TeacherApplication;
import com.study.teacher.ui.AnswerQuestionActivity;
import com.study.teacher.ui.LoginActivity;
import com.study.teacher.ui.ResponderActivity;
import com.study.teacher.ui.circle.CircleDetailActivity;
import com.study.teacher.ui.personalcenter.OtherTeacherMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** The library's models as the server sends them, its e-mail check and its photo upload. */
public class LibraryTest extends AppTestCase {
	private static final String PEOPLE = "\"teachers\":[{\"id\":1,\"name\":\"李老师\",\"password\":\"" + PASSWORD_MD5 + "\"},"
			+ "{\"id\":2,\"name\":\"王老师\",\"identity\":\"SCHOOL_TEACHER\",\"identityDesc\":\"第一中学\","
			+ "\"tags\":{\"certificate\":{\"status\":\"SUCCESS\"}}}],\"students\":[{\"id\":1,\"name\":\"小明\"}]";

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void teacherPageShowsTheServersTeacherAndTheQuestionsTheyAnswered() {
		seed("{" + PEOPLE + """
				,"questions":[{"id":1,"studentId":1,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","title":"1+1=?",
				"answer":{"teacherId":2,"title":"2","status":"PAID"}}]}""");
		OtherTeacherMainActivity page = start(OtherTeacherMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherTeacherMainActivity.class).putExtra("intent_teacher", "{\"id\":2}"));
		waitFor(() -> "第一中学".equals(text(page, R.id.school)));
		assertEquals("王老师", text(page, R.id.user_name));
		assertEquals(View.VISIBLE, page.findViewById(R.id.certificate_tag_img).getVisibility());
		assertEquals("校内老师", text(page, R.id.certificate_tag_img));
		assertEquals("老师的回答(共1条)", text(page, R.id.des_title_tv));

		ListView answered = CommonsTest.list(page.findViewById(android.R.id.content));
		waitFor(() -> CommonsTest.rows(answered) == 1);
		assertEquals("小明", CommonsTest.text(CommonsTest.row(answered, 0), R.id.name_tv));
	}

	@Test
	public void questionDetailReadsItsAnswerAndWhoIsAnsweringIt() {
		seed("{" + PEOPLE + """
				,"questions":[{"id":1,"studentId":1,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","answer":{"teacherId":2,"title":"2"}},
				{"id":2,"studentId":1,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","answering":{"teacherId":2}},
				{"id":3,"studentId":1,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","answering":{"teacherId":1,"remainTime":600000}}]}""");
		loginAs(1);
		for (int taken = 1; taken <= 2; taken++) {
			ResponderActivity screen = CommonsTest.responder(taken);
			waitFor(() -> "问题被别人抢答了，换道题目吧".equals(text(screen, R.id.accept_btn)));
			assertEquals("小明", text(screen, R.id.name_tv));
		}

		// The question this teacher is answering goes straight on to the answer screen.
		ResponderActivity mine = CommonsTest.responder(3);
		waitFor(mine::isFinishing);
		Intent next = nextStarted();
		assertEquals(AnswerQuestionActivity.class.getName(), next.getComponent().getClassName());
		long remain = Long.parseLong(next.getStringExtra("remainTime"));
		assertTrue(remain > 500000 && remain <= 600000);
	}

	@Test
	public void registrationTakesOnlyAWellFormedEmail() {
		seed("{}");
		Activity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.nick_et)).setText("李老师");
		((EditText) login.findViewById(R.id.password_et)).setText("123456");
		for (String bad : new String[] { "li.school.cn", "li@school", "li ming@school.cn" }) {
			ShadowToast.reset();
			((EditText) login.findViewById(R.id.email_et)).setText(bad);
			login.findViewById(R.id.regist_button).performClick();
			assertEquals(bad, "邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, ReplacementServer.table("teachers").size());

		((EditText) login.findViewById(R.id.email_et)).setText("li.ming@school.edu.cn");
		login.findViewById(R.id.regist_button).performClick();
		waitFor(login::isFinishing);
		assertEquals("li.ming@school.edu.cn", ReplacementServer.table("teachers").getJSONObject(0).getString("email"));
		// The push binding is static: undo it as logging out does.
		((TeacherApplication) login.getApplication()).logout();
	}

	@Test
	public void photoCommentUploadsThePhotoAndPostsItsUrl() throws Exception {
		seed("{" + PEOPLE + ",\"circles\":[{\"id\":1,\"title\":\"学习圈\"}],\"posts\":[{\"id\":1,\"circleId\":1,\"studentId\":1,\"title\":\"求助\"}]}");
		loginAs(1);
		CircleDetailActivity screen = start(CircleDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CircleDetailActivity.class).putExtra("postKey", "{\"id\":1,\"student\":{\"id\":1,\"name\":\"小明\"}}"));
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Picked from the gallery, then confirmed in the image editor.
		screen.findViewById(R.id.emoticons_pic_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity shadow = shadowOf(screen);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

		screen.findViewById(R.id.emoticons_send_btn).performClick();
		waitFor(() -> ReplacementServer.table("comments").size() == 1);
		String url = ReplacementServer.table("comments").getJSONObject(0).getString("picUrl");
		byte[] stored = ReplacementServer.file(url);
		// Sent as JPEG data (Images.Bitmap2BytesWithQuality).
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(stored, 2));
		waitFor(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));

		// A text comment leaves picUrl null in the request's ChainMap.
		((EditText) screen.findViewById(R.id.emoticons_edit)).setText("好题");
		screen.findViewById(R.id.emoticons_send_btn).performClick();
		waitFor(() -> ReplacementServer.table("comments").size() == 2);
		JSONObject text = ReplacementServer.table("comments").getJSONObject(1);
		assertTrue(text.getString("title").length() > 0);
		assertNull(text.get("picUrl"));
	}
}
