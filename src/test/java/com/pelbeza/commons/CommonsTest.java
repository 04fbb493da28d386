/*
 * Runs two screen tests against a seeded replacement server. The first seeds two ready questions,
 * opens MainActivity, waits for AnswerRaceFragment's list to fill, checks the second row's fields
 * and that its avatar opens OtherStudentMainActivity for student 2. The second logs teacher 1 in,
 * opens question 1's grab screen and taps accept twice: first expecting the server-error toast,
 * then, with BaseApi.SERVER_URL pointed at a host that cannot resolve, the network-error toast.
 */
package com.pelbeza.commons;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.earn.teacher.R;
import com.study.library.api.base.BaseApi;
import com.study.teacher.AppTestCase;
import com.study.teacher.fragment.main.AnswerRaceFragment;
import com.study.teacher.ui.MainActivity;
import com.study.teacher.ui.ResponderActivity;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The maker's library as the app uses it: ModelAdapter rows and HttpCallback's dispatch of failed replies. */
public class CommonsTest extends AppTestCase {
	/**
	 * Shared seed part: teacher 1 with the hashed password that loginAs saves, and students 1 and
	 * 2, whom the questions name by studentId.
	 */
	private static final String PEOPLE = "\"teachers\":[{\"id\":1,\"name\":\"李老师\",\"password\":\"" + PASSWORD_MD5
			+ "\"}],\"students\":[{\"id\":1,\"name\":\"小明\"},{\"id\":2,\"name\":\"小红\"}]";

	@Test
	public void questionRowsShowTheirQuestionAndAvatarOpensThatRowsStudent() {
		seed("{" + PEOPLE + """
				,"questions":[
				{"id":1,"studentId":1,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","status":"READY","gold":5,"title":"1+1=?","createdTime":2000},
				{"id":2,"studentId":2,"grade":"PRIMARY_SCHOOL","subject":"CHINESE","status":"READY","gold":8,"title":"鸡兔同笼","createdTime":1000}]}""");
		ListView questions = tabList(start(MainActivity.class), AnswerRaceFragment.class).getRefreshableView();
		// The rows arrive from a worker-thread reply, so the test waits until both are present.
		waitFor(() -> count(questions) == 2);
		View second = row(questions, 1);
		assertEquals("小明", text(row(questions, 0), R.id.name_tv));
		assertEquals("小红", text(second, R.id.name_tv));
		// Row 1 is question 2: gold 8 reads "悬赏8学币", and PRIMARY_SCHOOL with CHINESE reads "小学
		// 语文".
		assertEquals("悬赏8学币", text(second, R.id.gold_tv));
		assertEquals("小学 语文", text(second, R.id.grade_subject_tv));
		assertEquals("鸡兔同笼", text(second, R.id.desc_tv));

		second.findViewById(R.id.avatar_iv).performClick();
		Intent open = nextStarted();
		assertEquals(OtherStudentMainActivity.class.getName(), open.getComponent().getClassName());
		// The extra carries the tapped row's own student, id 2, not the first row's.
		assertEquals(2, JSON.parseObject(open.getStringExtra("intent_student")).getIntValue("id"));
	}

	@Test
	public void grabSortsReplyServerErrorAndNetworkFailure() throws Exception {
		// Question 2's hold names no readable teacher: the server fails (500) on every grab.
		seed("{" + PEOPLE + """
				,"questions":[
				{"id":1,"studentId":1,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","status":"READY","gold":5,"title":"1+1=?"},
				{"id":2,"studentId":2,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","answering":{"teacherId":"nobody"}}]}""");
		loginAs(1);
		ResponderActivity screen = openQuestion(1);
		View accept = screen.findViewById(R.id.accept_btn);
		accept.performClick();
		// The toast comes only after the server's reply, so the test waits for it.
		waitFor(() -> "服务器端错误".equals(ShadowToast.getTextOfLatestToast()));

		// A host name stubs/hosts does not list fails to resolve, as on a phone with no network.
		Field serverUrl = BaseApi.class.getDeclaredField("SERVER_URL");
		serverUrl.setAccessible(true);
		Object was = serverUrl.get(null);
		serverUrl.set(null, "http://offline.example");
		try {
			// The same accept button, now on a request that cannot connect.
			accept.performClick();
			waitFor(() -> screen.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			serverUrl.set(null, was);
		}
	}
}
