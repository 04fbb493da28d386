/*
 * Tests the teacher's answering flows: browsing the grab pool with grade and subject filters and
 * paging, the list of questions asked to one teacher, grabbing, rejecting a question addressed to
 * you, answering with text, photo or voice, and giving up. q builds each question as JSON, and
 * seedQuestions seeds it along with one student and two teachers. grab logs in as teacher 1 and
 * passes through ResponderActivity to AnswerQuestionActivity using the intent the grab starts.
 * Results are read from server rows, toasts and views. The grade and subject filter is saved
 * outside the activities, so restoreFilter sets it back to ALL after each test.
 */
package com.study.teacher.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.earn.teacher.R;
import com.study.library.model.Grade;
import com.study.library.model.Question;
import com.study.library.model.Subject;
import com.study.library.modelmanage.CommonModelManageLibrary;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.AppTestCase;
import com.study.teacher.fragment.main.AnswerRaceFragment;
import com.study.teacher.fragment.main.MyQuestionFragment;
import com.study.teacher.ui.AnswerQuestionActivity;
import com.study.teacher.ui.LoginActivity;
import com.study.teacher.ui.MainActivity;
import com.study.teacher.ui.ResponderActivity;

import java.time.Duration;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Answering: browse, asked to me, grab, reject, answer and give up. */
public class AnswerQuestionTest extends AppTestCase {
	/**
	 * People shared by every seed: the student who owns every question, and two teachers with the
	 * same PASSWORD_MD5, so tests can log in as either and address questions to 1 or 2.
	 */
	private static final String PEOPLE = "\"students\":[{\"id\":1,\"name\":\"小明\"}],"
			+ "\"teachers\":[{\"id\":1,\"name\":\"王老师\",\"password\":\"" + PASSWORD_MD5 + "\"},{\"id\":2,\"name\":\"李老师\",\"password\":\"" + PASSWORD_MD5 + "\"}]";

	@After
	public void restoreFilter() {
		// The filter chosen in the browse test is saved through CommonModelManageLibrary; without
		// this reset it would narrow the lists of later tests.
		CommonModelManageLibrary.getInstance().saveGrade(Grade.ALL, RuntimeEnvironment.getApplication());
		CommonModelManageLibrary.getInstance().saveSubject(Subject.ALL, RuntimeEnvironment.getApplication());
	}

	/** A question of student 1: id, grade, subject, title, then extra fields. */
	private static String q(int id, String grade, String subject, String title, String more) {
		// more is inserted raw after gold, so it must begin with a comma. createdTime grows with
		// id (id 3 gives 1000003), so newest-first order is descending id.
		return "{\"id\":" + id + ",\"studentId\":1,\"grade\":\"" + grade + "\",\"subject\":\"" + subject + "\",\"title\":\"" + title
				+ "\",\"gold\":5,\"createdTime\":" + (1000000 + id) + more + "}";
	}

	private static void seedQuestions(String... questions) {
		// Joins the people and the questions into a single seed object.
		seed("{" + PEOPLE + ",\"questions\":[" + String.join(",", questions) + "]}");
	}

	/** The titles the list shows, in order. */
	private static String titles(RefreshLoadMoreListView list) {
		// The list wraps its adapter to add header and footer rows, so items are read from the
		// wrapped adapter, which holds the questions only.
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getRefreshableView().getAdapter();
		return IntStream.range(0, a.getWrappedAdapter().getCount())
				.mapToObj(i -> ((Question) a.getWrappedAdapter().getItem(i)).getTitle()).collect(Collectors.joining(","));
	}

	private static String footer(RefreshLoadMoreListView list) {
		return text(list, R.id.ui_footer_loading_tv);
	}

	/** Grabs the question as teacher 1 and opens the answer screen with the intent the grab sends. */
	private static AnswerQuestionActivity grab(int questionId) {
		loginAs(1);
		ResponderActivity responder = openQuestion(questionId);
		responder.findViewById(R.id.accept_btn).performClick();
		// The grab closes ResponderActivity, and the intent it sent carries the question to the
		// answer screen.
		waitFor(responder::isFinishing);
		Intent next = nextStarted();
		assertEquals(AnswerQuestionActivity.class.getName(), next.getComponent().getClassName());
		return start(AnswerQuestionActivity.class, next);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void browseFiltersByGradeAndSubjectAndOpensTheQuestion() {
		seedQuestions(q(1, "PRIMARY_SCHOOL", "MATHEMATICS", "小学数学", ""), q(2, "JUNIOR_HIGH_SCHOOL_1", "CHINESE", "初一语文", ""),
				q(3, "PRIMARY_SCHOOL", "MATHEMATICS", "问王老师", ",\"teacherId\":1"));
		MainActivity main = start(MainActivity.class);
		RefreshLoadMoreListView list = tabList(main, AnswerRaceFragment.class);
		// Question 3 is addressed to teacher 1 and stays out of the public pool; the other two
		// show newest first, so 2 comes before 1.
		waitFor(() -> titles(list).equals("初一语文,小学数学"));

		list.getRootView().findViewById(R.id.grade_select).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView grades = (ListView) dialog.findViewById(R.id.listView);
		// Row views are built from the dialog's adapters at the enum ordinals, which relies on the
		// rows following enum order.
		grades.getAdapter().getView(Grade.PRIMARY_SCHOOL.ordinal(), null, grades).performClick();
		ListView subjects = (ListView) dialog.findViewById(R.id.listView2);
		subjects.getAdapter().getView(Subject.MATHEMATICS.ordinal(), null, subjects).performClick();
		// Choosing a subject closes the dialog, and the list then reloads with both filters.
		assertFalse(dialog.isShowing());
		waitFor(() -> titles(list).equals("小学数学"));
		assertEquals("小学", text(list.getRootView(), R.id.grade_select));
		assertEquals("数学", text(list.getRootView(), R.id.subject_select));

		// The opened question's id travels in the questionid extra.
		Intent next = clickRow(list.getRefreshableView(), 0);
		assertEquals(ResponderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("questionid", -1));
	}

	@Test
	public void browsePagesFifteenAtATimeAndRefreshStartsOver() {
		seedQuestions(IntStream.rangeClosed(1, 16).mapToObj(i -> q(i, "PRIMARY_SCHOOL", "MATHEMATICS", "题" + i, "")).toArray(String[]::new));
		MainActivity main = start(MainActivity.class);
		RefreshLoadMoreListView list = tabList(main, AnswerRaceFragment.class);
		// The first page holds 15 of the 16 questions, newest first, and the footer offers more.
		waitFor(() -> titles(list).split(",").length == 15);
		assertTrue(titles(list).startsWith("题16,题15,"));
		assertEquals("点击加载更多", footer(list));

		((View) list.findViewById(R.id.ui_footer_loading_tv).getParent()).performClick();
		// Clicking the footer row fetches the one question left, and the footer then reports that
		// everything is loaded.
		waitFor(() -> titles(list).split(",").length == 16);
		assertTrue(titles(list).endsWith(",题2,题1"));
		assertEquals("已全部加载", footer(list));

		// A refresh drops the loaded pages and fetches the first 15 again.
		list.onRefresh(list);
		waitFor(() -> titles(list).split(",").length == 15);
		assertEquals("点击加载更多", footer(list));
	}

	@Test
	public void askedToMeNeedsLoginThenListsMyQuestions() {
		seedQuestions(q(1, "PRIMARY_SCHOOL", "MATHEMATICS", "公开的", ""), q(2, "PRIMARY_SCHOOL", "MATHEMATICS", "问王老师", ",\"teacherId\":1"),
				q(3, "PRIMARY_SCHOOL", "MATHEMATICS", "问李老师", ",\"teacherId\":2"));
		RefreshLoadMoreListView loggedOut = tabList(start(MainActivity.class), MyQuestionFragment.class);
		// Logged out, nothing loads, so the looper is idled once instead of waiting for a change.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先登录 :)", footer(loggedOut));
		assertEquals("", titles(loggedOut));

		loginAs(1);
		RefreshLoadMoreListView mine = tabList(start(MainActivity.class), MyQuestionFragment.class);
		waitFor(() -> !titles(mine).isEmpty());
		assertEquals("问王老师", titles(mine));
		// Only question 2 is addressed to teacher 1; question 1 is public and question 3 belongs
		// to teacher 2.
		assertEquals(2, clickRow(mine.getRefreshableView(), 0).getIntExtra("questionid", -1));
	}

	@Test
	public void grabWhenLoggedOutOpensLogin() {
		seedQuestions(q(1, "PRIMARY_SCHOOL", "MATHEMATICS", "小学数学", ""),
				q(2, "PRIMARY_SCHOOL", "MATHEMATICS", "别人在答", ",\"answering\":{\"teacherId\":2}"));
		// Logged out, a question another teacher is answering shows as taken.
		assertEquals("问题被别人抢答了，换道题目吧", ((Button) openQuestion(2).findViewById(R.id.accept_btn)).getText().toString());
		ResponderActivity responder = openQuestion(1);
		responder.findViewById(R.id.accept_btn).performClick();
		assertEquals("请先登录/注册后回答问题:)", toast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The refused grab leaves the question unclaimed on the server.
		assertNull(ReplacementServer.get("questions", 1).get("answering"));
	}

	@Test
	public void grabOpensTheAnswerScreenWhichEndsWithTheTime() {
		seedQuestions(q(1, "PRIMARY_SCHOOL", "MATHEMATICS", "小学数学", ""));
		AnswerQuestionActivity answer = grab(1);
		JSONObject q = ReplacementServer.get("questions", 1);
		// A grab marks the question ANSWERING, with teacher 1 as holder.
		assertEquals("ANSWERING", q.getString("status"));
		assertEquals(1, q.getJSONObject("answering").getIntValue("teacherId"));
		assertEquals("小学数学", text(answer, R.id.desc_tv));
		assertEquals("小明", text(answer, R.id.name_tv));
		shadowOf(Looper.getMainLooper()).idle();
		// After the first tick the countdown reads 29 minutes and some seconds.
		assertTrue(text(answer, R.id.remain_time_tv).startsWith("剩余答题时间：29分钟"));

		// Moving the main looper clock forward 30 minutes runs out the answer time; the screen
		// toasts and closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		assertEquals("答题时间已到，问题已回到抢答池", toast());
		assertTrue(answer.isFinishing());
	}

	@Test
	public void grabIsRefusedWhileHoldingAnotherOrWhenTakenByOthers() {
		// Question 1 is held by teacher 1 with 600000 ms (ten minutes) left, question 3 is held by
		// teacher 2, and question 4 already has teacher 2's answer.
		seedQuestions(q(1, "PRIMARY_SCHOOL", "MATHEMATICS", "正在答", ",\"answering\":{\"teacherId\":1,\"remainTime\":600000}"),
				q(2, "PRIMARY_SCHOOL", "MATHEMATICS", "新题", ""), q(3, "PRIMARY_SCHOOL", "MATHEMATICS", "别人在答", ",\"answering\":{\"teacherId\":2}"),
				q(4, "PRIMARY_SCHOOL", "MATHEMATICS", "已答", ",\"answer\":{\"teacherId\":2,\"title\":\"2\"}"));
		loginAs(1);
		// Both a question held by someone else (3) and an answered one (4) show the taken label on
		// a button that cannot be clicked.
		for (int taken = 3; taken <= 4; taken++) {
			Button accept = (Button) openQuestion(taken).findViewById(R.id.accept_btn);
			assertEquals("问题被别人抢答了，换道题目吧", accept.getText().toString());
			assertFalse(accept.isClickable());
		}

		// Opening the question held resumes it, with the time the server says is left.
		assertTrue(openQuestion(1).isFinishing());
		Intent resume = nextStarted();
		assertEquals("正在答", JSON.parseObject(resume.getStringExtra("question"), Question.class).getTitle());
		long remain = Long.parseLong(resume.getStringExtra("remainTime"));
		// Time passes between seeding and opening, so remain is only bounded: above 500000 and at
		// most the seeded 600000.
		assertTrue(remain > 500000 && remain <= 600000);

		ResponderActivity responder = openQuestion(2);
		responder.findViewById(R.id.accept_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您还有未回答完的问题,是否确定抢答本题，放弃回答上一题？", shadowOf(dialog).getMessage().toString());
		// "确定" gives the held question up and grabs this one.
		Button sure = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// The positive button is tried first and the negative one is used when the positive is not
		// labeled 确定, so the test clicks whichever slot holds that label.
		sure = "确定".equals(sure.getText().toString()) ? sure : dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("确定", sure.getText().toString());
		sure.performClick();
		waitFor(responder::isFinishing);
		Intent next = nextStarted();
		assertEquals("新题", JSON.parseObject(next.getStringExtra("question"), Question.class).getTitle());
		// The given-up question goes back to READY, and question 2 is now held by teacher 1.
		assertEquals("READY", ReplacementServer.get("questions", 1).getString("status"));
		assertEquals(1, ReplacementServer.get("questions", 2).getJSONObject("answering").getIntValue("teacherId"));
	}

	@Test
	public void rejectNeedsAReasonThenReturnsTheQuestionToThePool() {
		seedQuestions(q(1, "PRIMARY_SCHOOL", "MATHEMATICS", "问王老师", ",\"teacherId\":1"));
		loginAs(1);
		ResponderActivity responder = openQuestion(1);
		View reject = responder.findViewById(R.id.reject_btn);
		assertEquals(View.VISIBLE, reject.getVisibility());
		reject.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Posting with an empty reason is refused, and the question stays addressed to teacher 1.
		dialog.findViewById(R.id.post_button).performClick();
		assertEquals("请输入拒绝理由", toast());
		assertEquals(1, ReplacementServer.get("questions", 1).getIntValue("teacherId"));

		// Sent in the query string, unchanged.
		((EditText) dialog.findViewById(R.id.reason_et)).setText("图片看不清&题目不全=无法作答");
		dialog.findViewById(R.id.post_button).performClick();
		waitFor(responder::isFinishing);
		assertEquals("提交成功", toast());
		JSONObject q = ReplacementServer.get("questions", 1);
		// A rejection resets teacherId to 0, puts the question back in the pool and records the
		// reason in a message whose description is JSON.
		assertEquals(0, q.getIntValue("teacherId"));
		assertEquals("READY", q.getString("status"));
		String description = ReplacementServer.table("messages").getJSONObject(0).getString("description");
		assertEquals("图片看不清&题目不全=无法作答", JSON.parseObject(description).getString("reason"));
	}

	@Test
	public void answerIsRefusedEmptyThenSentWithTextAndPhoto() {
		seedQuestions(q(1, "PRIMARY_SCHOOL", "MATHEMATICS", "小学数学", ""));
		AnswerQuestionActivity answer = grab(1);
		answer.findViewById(R.id.commit_btn).performClick();
		// With neither text nor photo, the commit is refused and the screen stays open.
		waitFor(() -> "文字和图片不能都为空".equals(toast()));
		assertFalse(answer.isFinishing());

		answer.findViewById(R.id.photo_btn).performClick();
		pickPhoto(answer);
		// After a photo is picked, it shows on the answer screen.
		assertEquals(View.VISIBLE, answer.findViewById(R.id.answer_photo_iv).getVisibility());

		((EditText) answer.findViewById(R.id.answer_et)).setText("答案是2");
		answer.findViewById(R.id.commit_btn).performClick();
		waitFor(answer::isFinishing);
		assertEquals("提交成功！", toast());
		JSONObject q = ReplacementServer.get("questions", 1);
		// A submitted answer leaves the question ANSWERED_UNPAID, holding the text, the teacher
		// and a picUrl that points at the stored file.
		assertEquals("ANSWERED_UNPAID", q.getString("status"));
		JSONObject a = q.getJSONObject("answer");
		assertEquals("答案是2", a.getString("title"));
		assertEquals(1, a.getIntValue("teacherId"));
		byte[] stored = ReplacementServer.file(a.getString("picUrl"));
		assertNotNull(stored);
		Bitmap sent = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		// The uploaded file decodes as an image 40 by 30 pixels.
		assertEquals(40, sent.getWidth());
		assertEquals(30, sent.getHeight());
	}

	/** Presses or releases the hold-to-record button. */
	private static void record(Activity answer, int action) {
		// Down time, event time and coordinates are all zero; only the action tells press from
		// release.
		answer.findViewById(R.id.record_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void voiceNoteNeedsAnSdCardAndStopsWithTheScreen() {
		seedQuestions(q(1, "PRIMARY_SCHOOL", "MATHEMATICS", "小学数学", ""));
		AnswerQuestionActivity answer = grab(1);
		// No SD card: the take fails at once and leaves no recording dialog open.
		record(answer, MotionEvent.ACTION_DOWN);
		assertEquals("录音失败", toast());
		Dialog none = ShadowDialog.getLatestDialog();
		assertTrue(none == null || !none.isShowing());
		// Releasing after the failed take keeps press and release paired.
		record(answer, MotionEvent.ACTION_UP);

		// With storage mounted, a new answer screen is built from the same intent for the next
		// takes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<AnswerQuestionActivity> screen = Robolectric.buildActivity(AnswerQuestionActivity.class, answer.getIntent()).setup();
		record(screen.get(), MotionEvent.ACTION_DOWN);
		Dialog recording = ShadowDialog.getLatestDialog();
		// The dialog counts down from 60 s: past 1 s recorded, it shows 58s.
		waitFor(() -> "58s".equals(text(recording.findViewById(R.id.time_left_tv), R.id.time_left_tv)));
		record(screen.get(), MotionEvent.ACTION_UP);
		assertFalse(recording.isShowing());
		// Releasing closes the dialog and shows the play control for the recorded note.
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.play_voice_container).getVisibility());

		// A take still running when the screen ends stops with it.
		record(screen.get(), MotionEvent.ACTION_DOWN);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Ending the screen through pause, stop and destroy must close the recording dialog that
		// is still open.
		screen.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backGivesUpAfterConfirmAndTheQuestionReturnsToThePool() {
		seedQuestions(q(1, "PRIMARY_SCHOOL", "MATHEMATICS", "小学数学", ""));
		AnswerQuestionActivity answer = grab(1);
		// Back does not leave at once; it first asks to confirm giving up.
		answer.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定放弃回答本题吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(answer::isFinishing);
		assertEquals("已放弃回答", toast());
		JSONObject q = ReplacementServer.get("questions", 1);
		assertEquals("READY", q.getString("status"));
		// Giving up returns the question to READY and removes its answering record.
		assertNull(q.get("answering"));
	}
}
