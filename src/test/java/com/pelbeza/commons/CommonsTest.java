package com.pelbeza.commons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.earn.teacher.R;
import com.study.library.api.base.BaseApi;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.AppTestCase;
import com.study.teacher.TeacherApplication;
import com.study.teacher.fragment.main.AnswerRaceFragment;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.LoginActivity;
import com.study.teacher.ui.MainActivity;
import com.study.teacher.ui.ResponderActivity;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/**
 * The maker's library as the app uses it: ModelAdapter rows, ChainMap query strings, HttpCallback's
 * dispatch of replies and MD5 passwords.
 */
public class CommonsTest extends AppTestCase {
	private static final String TEACHER = "\"teachers\":[{\"id\":1,\"name\":\"李老师\",\"phoneNumber\":\"13800000000\",\"password\":\""
			+ PASSWORD_MD5 + "\"}],\"students\":[{\"id\":1,\"name\":\"小明\"},{\"id\":2,\"name\":\"小红\"}]";

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The list's rows, without its header and footer views. */
	public static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of row i; the pull-to-refresh header above the rows is scrolled out of sight. */
	public static View row(ListView list, int i) {
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	public static ListView list(View root) {
		return ((RefreshLoadMoreListView) root.findViewById(R.id.rlm_lv)).getRefreshableView();
	}

	public static ResponderActivity responder(int questionId) {
		return start(ResponderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ResponderActivity.class).putExtra("questionid", questionId));
	}

	@Test
	public void questionRowsShowTheirQuestionAndAvatarOpensThatRowsStudent() {
		seed("{" + TEACHER + """
				,"questions":[
				{"id":1,"studentId":1,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","status":"READY","gold":5,"title":"1+1=?","createdTime":2000},
				{"id":2,"studentId":2,"grade":"PRIMARY_SCHOOL","subject":"CHINESE","status":"READY","gold":8,"title":"鸡兔同笼","createdTime":1000},
				{"id":3,"studentId":2,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","status":"ANSWERED_PAID","title":"已付的题"},
				{"id":4,"studentId":2,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","status":"ANSWERED_UNPAID","title":"未付的题"}]}""");
		MainActivity main = start(MainActivity.class);
		View race = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			List<Fragment> tabs = f.getChildFragmentManager().getFragments();
			for (int i = 0; tabs != null && i < tabs.size(); i++) {
				race = tabs.get(i) instanceof AnswerRaceFragment ? tabs.get(i).getView() : race;
			}
		}
		ListView questions = list(race);
		waitFor(() -> rows(questions) == 2);
		View second = row(questions, 1);
		assertEquals("小明", text(row(questions, 0), R.id.name_tv));
		assertEquals("小红", text(second, R.id.name_tv));
		assertEquals("悬赏8学币", text(second, R.id.gold_tv));
		assertEquals("小学 语文", text(second, R.id.grade_subject_tv));
		assertEquals("鸡兔同笼", text(second, R.id.desc_tv));

		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		second.findViewById(R.id.avatar_iv).performClick();
		Intent open = nextStarted();
		assertEquals(OtherStudentMainActivity.class.getName(), open.getComponent().getClassName());
		View student = start(OtherStudentMainActivity.class, open).findViewById(android.R.id.content);
		assertEquals("小红", text(student, R.id.user_name));
		// Its list asks for status=ANSWERED_PAID&subject=ALL: only the paid question comes back.
		ListView answered = list(student);
		waitFor(() -> rows(answered) == 1);
		assertEquals("已付的题", text(row(answered, 0), R.id.desc_tv));
	}

	@Test
	public void grabSortsReplyServerErrorAndNetworkFailure() throws Exception {
		// Question 2's hold names no readable teacher: the server fails (500) on every grab.
		seed("{" + TEACHER + """
				,"questions":[
				{"id":1,"studentId":1,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","status":"READY","gold":5,"title":"1+1=?"},
				{"id":2,"studentId":2,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","answering":{"teacherId":"nobody"}}]}""");
		loginAs(1);
		ResponderActivity screen = responder(1);
		View accept = screen.findViewById(R.id.accept_btn);
		waitFor(() -> "小明".equals(text(screen.findViewById(android.R.id.content), R.id.name_tv)));

		accept.performClick();
		waitFor(() -> "服务器端错误".equals(ShadowToast.getTextOfLatestToast()));

		// A host name stubs/hosts does not list fails to resolve, as on a phone with no network.
		Field serverUrl = BaseApi.class.getDeclaredField("SERVER_URL");
		serverUrl.setAccessible(true);
		Object was = serverUrl.get(null);
		serverUrl.set(null, "http://offline.example");
		try {
			accept.performClick();
			waitFor(() -> screen.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			serverUrl.set(null, was);
		}
	}

	@Test
	public void rejectReasonInChineseReachesTheServer() {
		seed("{" + TEACHER + """
				,"questions":[{"id":1,"studentId":1,"teacherId":1,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","status":"READY","gold":5}]}""");
		loginAs(1);
		ResponderActivity screen = responder(1);
		View reject = screen.findViewById(R.id.reject_btn);
		waitFor(() -> reject.getVisibility() == View.VISIBLE);
		reject.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.reason_et)).setText("图片看不清&题目不全=无法作答");
		dialog.findViewById(R.id.post_button).performClick();
		waitFor(screen::isFinishing);
		String description = ReplacementServer.table("messages").getJSONObject(0).getString("description");
		assertEquals("图片看不清&题目不全=无法作答", JSON.parseObject(description).getString("reason"));
	}

	@Test
	public void loginSendsTheHashOfThePassword() {
		seed("{" + TEACHER + "}");
		Activity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account_et)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_password_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		assertEquals(1, UserModelManage.getInstance().getTeacher().getId());
		// The push binding is static: undo it as logging out does.
		((TeacherApplication) login.getApplication()).logout();
	}
}
