/*
 * Tests the my-answers screens against seeded questions. seedQuestions adds teachers 1 and 2 and
 * student 1, gives every question student 1 and primary-school maths, and logs in teacher 1;
 * startMine builds the question JSON that QuestionDetailOfMyActivity reads from its extra. The
 * tests drive tabs, dialogs and menu items, then check both the texts on screen, found with find,
 * and the records ReplacementServer holds after the app's requests.
 */
package com.study.teacher.myanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.earn.teacher.R;
import com.study.teacher.AppTestCase;
import com.study.teacher.ui.MainActivity;
import com.study.teacher.ui.QuestionDetailActivity;
import com.study.teacher.ui.QuestionDetailOfMyActivity;
import com.study.teacher.ui.ResponderActivity;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;
import com.study.teacher.ui.personalcenter.OtherTeacherMainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import replacement.ReplacementServer;

/** My answers by status, my answered question (追答, 申请仲裁), and the read-only question detail. */
public class MyAnswerTest extends AppTestCase {

	/** Teachers 1 (logged in) and 2, student 1, and these questions of student 1 (primary school maths). */
	private static void seedQuestions(String questions) {
		// Parsed so the questions array can be added to it.
		JSONObject seed = JSON.parseObject("""
				{"teachers":[{"id":1,"name":"王老师","password":"%s"},{"id":2,"name":"李老师"}],"students":[{"id":1,"name":"小明"}]}
				""".formatted(PASSWORD_MD5));
		JSONArray list = JSON.parseArray(questions);
		// fluentPut returns the object, so the three puts chain on each question.
		for (Object q : list) {
			((JSONObject) q).fluentPut("studentId", 1).fluentPut("grade", "PRIMARY_SCHOOL").fluentPut("subject", "MATHEMATICS");
		}
		seed(seed.fluentPut("questions", list).toJSONString());
		loginAs(1);
	}

	/** QuestionDetailOfMyActivity as MyAnswerFragment starts it: question (and answer) id, its status, my answer's fields. */
	private static QuestionDetailOfMyActivity startMine(int id, String status, String answer) {
		// Question and answer share one id, and answer is raw JSON members spliced after
		// questionId: startMine(1, "REFUNDING", "\"status\":\"UNSATISFY\"") gives
		// {"id":1,"status":"REFUNDING","answer":{"id":1,"questionId":1,"status":"UNSATISFY"}}.
		String question = "{\"id\":%d,\"status\":\"%s\",\"answer\":{\"id\":%d,\"questionId\":%d,%s}}".formatted(id, status, id, id, answer);
		return start(QuestionDetailOfMyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QuestionDetailOfMyActivity.class).putExtra("question", question));
	}

	@Test
	public void eachTabListsItsOwnAnswersAndRowsOpenTheirScreens() {
		seedQuestions("""
				[{"id":1,"title":"待评价的题","weight":1,"answer":{"teacherId":1,"status":"UNPAID"}},
				 {"id":2,"title":"仲裁中的题","answer":{"teacherId":1,"status":"REQUEST"}},
				 {"id":3,"title":"已完成的题","answer":{"teacherId":1,"status":"PAID"}},
				 {"id":4,"title":"又被抢答的题","weight":2,"answering":{"teacherId":2},"answers":[{"teacherId":1,"status":"UNPAID"}]},
				 {"id":5,"title":"别人的题","answer":{"teacherId":2,"status":"UNPAID"}}]""");
		MainActivity main = start(MainActivity.class);
		pickMenu(main, 0, 1);
		ViewPager pager = (ViewPager) main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.pager);
		// Each row holds a tab's title, then the question titles that tab must show.
		String[][] rows = {{"待评价", "待评价的题", "又被抢答的题"}, {"申请仲裁", "仲裁中的题"}, {"已完成", "已完成的题"}};
		// Filtering this list by what a page shows yields titles in this list's order, so each
		// expected row follows the same order.
		List<String> all = List.of("待评价的题", "又被抢答的题", "仲裁中的题", "已完成的题", "别人的题");
		ListView[] lists = new ListView[3];
		for (int tab = 0; tab < 3; tab++) {
			assertEquals(rows[tab][0], pager.getAdapter().getPageTitle(tab));
			// instantiateItem returns the fragment the pager already made for that tab.
			View page = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
			lists[tab] = list(page);
			String first = rows[tab][1];
			// first is copied into a local so the lambda can capture it.
			waitFor(() -> find(page, first) != null);
			// Question 5 is teacher 2's and appears on no tab; question 4 shows under 待评价 through
			// teacher 1's entry in its answers list.
			assertEquals(List.of(rows[tab]).subList(1, rows[tab].length), all.stream().filter(t -> find(page, t) != null).toList());
		}
		// The list's header row opens nothing. Rows in weight order: question 4 above question 1.
		assertNull(clickRow(lists[0], -1));
		// Index -1 is the header row and starts nothing, so clickRow gives null; question 4, being
		// answered again, opens the grab screen instead of the detail.
		Intent responder = clickRow(lists[0], 0);
		assertEquals(ResponderActivity.class.getName(), responder.getComponent().getClassName());
		assertEquals(4, responder.getIntExtra("questionid", -1));
		Intent detail = clickRow(lists[0], 1);
		assertEquals(QuestionDetailOfMyActivity.class.getName(), detail.getComponent().getClassName());
		JSONObject sent = JSON.parseObject(detail.getStringExtra("question"));
		assertEquals(1, sent.getIntValue("id"));
		assertEquals("UNPAID", sent.getJSONObject("answer").getString("status"));
	}

	@Test
	public void followUpAnswerWithPhotoAppearsAfterSending() {
		seedQuestions("""
				[{"id":1,"title":"1+1=?","answer":{"id":1,"teacherId":1,"title":"等于2","status":"UNPAID",
				  "additionalComments":[{"userType":"STUDENT","title":"为什么"}]}}]""");
		// ANSWERED_UNPAID shows no 申请仲裁 item.
		QuestionDetailOfMyActivity activity = startMine(1, "ANSWERED_UNPAID", "\"status\":\"UNPAID\"");
		waitFor(() -> find(activity, "为什么") != null);
		assertNotNull(find(activity, "等于2"));
		assertNull(find(activity, "申请仲裁"));
		find(activity, "追答").performClick();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.additional_et)).setText("因为1+1=2");
		dialog.findViewById(R.id.additional_photo_btn).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the picker's result as if the gallery returned photo(); the dialog's thumbnail
		// then becomes visible.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.additional_photo_iv).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The server's comments array is fetched once and polled inside waitFor, so reaching size
		// 2 means the new comment was stored.
		JSONArray comments = ReplacementServer.get("questions", 1).getJSONObject("answer").getJSONArray("additionalComments");
		waitFor(() -> comments.size() == 2 && find(activity, "因为1+1=2") != null);
		JSONObject sent = comments.getJSONObject(1);
		assertEquals("TEACHER", sent.getString("userType"));
		// picUrl must name a file the server actually holds.
		assertNotNull(ReplacementServer.file(sent.getString("picUrl")));
		assertEquals("追答成功！", ShadowToast.getTextOfLatestToast());
		assertNotNull(find(activity, "追答："));
		assertNotNull(find(activity, "为什么"));
	}

	@Test
	public void arbitrationMovesTheDisputedAnswerToRequestAndRemovesItsMenuItem() {
		seedQuestions("""
				[{"id":1,"title":"1+1=?","answer":{"id":1,"teacherId":1,"title":"等于2","status":"UNSATISFY"}},
				 {"id":2,"title":"2+2=?","answer":{"id":2,"teacherId":1,"title":"等于4","status":"REFUND","isJudging":true}}]""");
		// REFUNDING with an UNSATISFY answer offers 申请仲裁.
		QuestionDetailOfMyActivity activity = startMine(1, "REFUNDING", "\"status\":\"UNSATISFY\"");
		waitFor(() -> find(activity, "申请仲裁") != null);
		find(activity, "申请仲裁").performClick();
		JSONObject answer = ReplacementServer.get("questions", 1).getJSONObject("answer");
		// The item goes away once the request succeeds, and the server record then shows REQUEST
		// and isJudging.
		waitFor(() -> find(activity, "申请仲裁") == null);
		assertEquals("REQUEST", answer.getString("status"));
		assertTrue(answer.getBooleanValue("isJudging"));
		assertNotNull(find(activity, "追答"));

		// Opened again with the same, now stale, question: the server refuses, the app says so and keeps the item.
		QuestionDetailOfMyActivity stale = start(QuestionDetailOfMyActivity.class, activity.getIntent());
		// The reused intent still says UNSATISFY while the server now holds REQUEST.
		waitFor(() -> find(stale, "申请仲裁") != null);
		// Reset so that only a toast from this click counts.
		ShadowToast.reset();
		find(stale, "申请仲裁").performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertNotNull(find(stale, "申请仲裁"));

		// Already being judged: no second request.
		QuestionDetailOfMyActivity judging = startMine(2, "REFUNDING", "\"status\":\"REFUND\",\"isJudging\":true");
		// isJudging set in both the extra and the seed hides the item.
		waitFor(() -> find(judging, "等于4") != null);
		assertNotNull(find(judging, "追答"));
		assertNull(find(judging, "申请仲裁"));
	}

	@Test
	public void otherTeachersAnswerFromTheGrabScreenShowsItsTextAndRating() {
		seedQuestions("""
				[{"id":1,"title":"1+1=?","answers":[{"teacherId":2,"title":"等于3","status":"REFUND",
				  "soundUrl":"https://cdn.example/answer.amr","soundTime":5,"appraisal":{"score":10,"content":"答错了"}}]}]""");
		ResponderActivity responder = openQuestion(1);
		responder.findViewById(R.id.other_answer_btn).performClick();
		((View) find(responder, "等于3").getParent()).performClick();
		Intent next = nextStarted();
		assertEquals(QuestionDetailActivity.class.getName(), next.getComponent().getClassName());

		QuestionDetailActivity detail = start(QuestionDetailActivity.class, next);
		waitFor(() -> find(detail, "等于3") != null);
		assertNotNull(find(detail, "李老师"));
		assertNotNull(find(detail, "很不满意"));
		assertNotNull(find(detail, "小明:答错了"));
		// A voice answer served over https is buffered first, with the progress bar shown.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example/answer.amr"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// MediaInfo of 5000 ms duration and 0 preparation delay makes the shadow player accept
		// this URL.
		detail.findViewById(R.id.play_answer_voice_container).performClick();
		// The progress bar shows straight after the click, while the https audio buffers.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.sound_progressbar).getVisibility());
		detail.findViewById(R.id.question_user_ll).performClick();
		Intent student = nextStarted();
		assertEquals(OtherStudentMainActivity.class.getName(), student.getComponent().getClassName());
		// The student arrives as JSON under intent_student; its id must be the seeded student 1.
		assertEquals(1, JSON.parseObject(student.getStringExtra("intent_student")).getIntValue("id"));
		detail.findViewById(R.id.answer_user_ll).performClick();
		Intent teacher = nextStarted();
		assertEquals(OtherTeacherMainActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals(2, JSON.parseObject(teacher.getStringExtra("intent_teacher")).getIntValue("id"));
	}
}
