/*
 * Robolectric tests for the teacher app's ranking screen, the teacher and student pages, and the
 * personal centre with its money screens. Each test seeds the replacement server with PEOPLE
 * first, usually logs in a teacher, then starts a screen and drives it with AppTestCase helpers.
 * When a click would open a screen, the test takes that intent with nextStarted() and starts it by
 * hand. Server replies are awaited with waitFor before anything is read. Assertions check both the
 * views and the server's own rows through ReplacementServer.get and table.
 */
package com.study.teacher.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.earn.teacher.R;
import com.study.teacher.AppTestCase;
import com.study.teacher.fragment.personalcenter.PersonalMainFragment;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.QuestionDetailActivity;
import com.study.teacher.ui.RankActivity;
import com.study.teacher.ui.RechargeToStudentActivity;
import com.study.teacher.ui.circle.StudentCircleOfOnePersonActivity;
import com.study.teacher.ui.personalcenter.CertificateUploadActivity;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;
import com.study.teacher.ui.personalcenter.OtherTeacherMainActivity;
import com.study.teacher.ui.personalcenter.PersonalMainActivity;
import com.study.teacher.ui.personalcenter.SettingMinGoldActivity;
import com.study.teacher.ui.personalcenter.WithdrawalActivity;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Rankings, the teacher and student pages, and the personal centre with its money screens. */
public class PersonalTest extends AppTestCase {

	/**
	 * Seed rows that give each test its numbers. Teacher 1, the one most tests log in as, has 2000
	 * gold, 800 offerMoney and a certificate still IN_PROCESSING. Teacher 2 is flagged certified
	 * and has two PAID answers. Teacher 3 has no certificate at all. Teacher 1's only answer, on
	 * question 3, is UNPAID. The two withdrawals are 50 yuan for teacher 1 and 10 yuan for teacher
	 * 2.
	 */
	private static final String PEOPLE = """
			{"teachers":[{"id":1,"name":"张老师","password":"e14fcd72fc01736928c70c08a0328de5","gold":2000,
			  "offerMoney":800,"description":"教数学","tags":{"certificate":{"status":"IN_PROCESSING"}}},
			 {"id":2,"name":"李老师","gold":3000,"identity":"SCHOOL_TEACHER","identityDesc":"第一中学","certificate":true},
			 {"id":3,"name":"王老师","password":"e14fcd72fc01736928c70c08a0328de5","gold":100}],
			 "students":[{"id":1,"name":"小明","gold":5}],
			 "posts":[{"id":1,"studentId":1,"title":"求助"}],
			 "questions":[{"id":1,"studentId":1,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","gold":5,"title":"1+1=?",
			  "answer":{"teacherId":2,"status":"PAID","title":"2"}},
			 {"id":2,"studentId":1,"grade":"PRIMARY_SCHOOL","subject":"CHINESE","gold":5,"title":"读音",
			  "answer":{"teacherId":2,"status":"PAID","title":"hao"}},
			 {"id":3,"studentId":1,"grade":"PRIMARY_SCHOOL","subject":"MATHEMATICS","gold":5,"title":"2+2=?",
			  "answer":{"teacherId":1,"status":"UNPAID","title":"4"}}],
			 "withdrawals":[{"teacherId":1,"gold":500,"money":50},{"teacherId":2,"gold":100,"money":10}]}""";

	@Test
	public void rankTabsInOrderAndRowsOpenTeacherPages() {
		seed(PEOPLE);
		loginAs(1);
		RankActivity rank = start(RankActivity.class);
		ViewPager pager = (ViewPager) rank.findViewById(R.id.pager);
		Fragment container = rank.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Expected tab title and three rows per tab, traced from PEOPLE. Wealth orders gold as
		// 3000, 2000, 100. Correct answers counts PAID answers: two for 李老师 (questions 1 and 2),
		// none for 张老师, whose answer to question 3 is UNPAID. Withdrawals sums the seeded money,
		// 50 and 10, with 0.0 for 王老师. The tied zero rows are expected in seed order, 张老师 before
		// 王老师.
		String[][] expected = { { "财富榜", "李老师 3000学币", "张老师 2000学币", "王老师 100学币" },
				{ "正解榜", "李老师 2", "张老师 0", "王老师 0" }, { "提现榜", "张老师 50.0元", "李老师 10.0元", "王老师 0.0元" } };
		ListView[] lists = new ListView[3];
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], pager.getAdapter().getPageTitle(i));
			// FragmentPagerAdapter tags each page fragment "android:switcher:<pager
			// id>:<position>", so this finds tab i inside the fragment hosted at
			// android.R.id.content.
			Fragment tab = container.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			ListView lv = lists[i] = list(tab.getView());
			// Rows arrive from the server after the tab is built, so reading them earlier would
			// see an empty or partial list.
			waitFor(() -> count(lv) == 3);
			for (int r = 0; r < 3; r++) {
				View v = row(lv, r);
				// Each row shows its 1-based place, the name and the tab's value. For example, row
				// 0 of the first tab reads "1 李老师 3000学币".
				assertEquals((r + 1) + " " + expected[i][r + 1],
						text(v, R.id.rankNum_tv) + " " + text(v, R.id.name_tv) + " " + text(v, R.id.rank_name_tv));
			}
		}
		// 李老师 is certified: the badge shows his identity.
		View first = row(lists[0], 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.certificate_tag_img).getVisibility());
		assertEquals("校内老师", text(first, R.id.certificate_tag_img));

		// Another teacher's row opens his page: his school, badge (from tags.certificate) and paid answers.
		Activity other = start(OtherTeacherMainActivity.class, clickRow(lists[0], 0));
		ListView answers = list(other);
		// Waits for both the answers and the school from identityDesc, so neither is read before
		// it has loaded.
		waitFor(() -> count(answers) == 2 && "第一中学".equals(text(other, R.id.school)));
		assertEquals("李老师", text(other, R.id.user_name));
		assertEquals(View.VISIBLE, other.findViewById(R.id.certificate_tag_img).getVisibility());
		assertEquals("校内老师", text(other, R.id.certificate_tag_img));
		// Teacher 2 has two answers in PEOPLE, both PAID, hence the count of 2.
		assertEquals("老师的回答(共2条)", text(other, R.id.des_title_tv));
		assertEquals("小明", text(row(answers, 0), R.id.name_tv));
		// Only the intent is checked here; the question screen itself is never started.
		assertEquals(QuestionDetailActivity.class.getName(), clickRow(answers, 0).getComponent().getClassName());

		// My own row opens my personal page.
		Intent mine = clickRow(lists[0], 1);
		// Row 1 of the wealth tab is 张老师, who is the logged-in teacher 1. The same activity class
		// then hosts the personal centre fragment instead of the other-teacher view.
		FragmentActivity me = start(OtherTeacherMainActivity.class, mine);
		assertTrue(me.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PersonalMainFragment);
	}

	@Test
	public void studentPageShowsPaidQuestionsAndLeadsToTheStudentsPosts() {
		// No loginAs here, so the student's page is opened with no teacher logged in.
		seed(PEOPLE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherStudentMainActivity.class);
		// The student goes in as a JSON string under "intent_student" carrying only the id and
		// name; the question count checked below is not part of it.
		Activity page = start(OtherStudentMainActivity.class, intent.putExtra("intent_student", "{\"id\":1,\"name\":\"小明\"}"));
		// Its list asks for status=ANSWERED_PAID: question 3, unpaid, stays out.
		ListView lv = list(page);
		waitFor(() -> count(lv) == 2);
		assertEquals("小明", text(page, R.id.user_name));
		// Shows 3 although the list holds 2, because it counts all three of 小明's seeded questions,
		// paid or not.
		assertEquals("3", text(page, R.id.question_num_tv));
		click(page, R.id.goto_post_ll);
		// Robolectric records a started activity instead of launching it, so the recorded intent
		// is started here by hand.
		StudentCircleOfOnePersonActivity posts = start(StudentCircleOfOnePersonActivity.class, nextStarted());
		assertEquals("小明的帖子", posts.getSupportActionBar().getTitle());
		ListView lp = list(posts);
		waitFor(() -> count(lp) == 1);
		// Only post 1 belongs to 小明, hence one row.
		assertEquals("求助", text(row(lp, 0), R.id.title));
	}

	@Test
	public void profileShowsTeacherAndEditsRefusingEmptyName() {
		seed(PEOPLE);
		loginAs(1);
		Activity p = start(PersonalMainActivity.class);
		assertEquals("2000", text(p, R.id.gold_num_tv));
		// The 800 offerMoney is shown divided by 10 as 80.0元; the money withdrawal below relies on
		// the same factor.
		assertEquals("80.0元", text(p, R.id.money_tv));
		// Teacher 1's certificate is IN_PROCESSING, so the button shows the pending text and
		// cannot be clicked.
		assertEquals("实名认证正在审核中...", text(p, R.id.certificate_btn));
		assertFalse(p.findViewById(R.id.certificate_btn).isClickable());
		click(p, R.id.edit_user_info);
		assertEquals("张老师", text(p, R.id.edit_user_name));
		assertEquals("教数学", text(p, R.id.edit_user_describe));
		// A name made of a single space must be refused just like an empty one.
		type(p, R.id.edit_user_name, " ");
		clickForToast(p, R.id.sure_edit_btn, "用户名不能为空！");
		assertEquals(View.VISIBLE, p.findViewById(R.id.edit_ll).getVisibility());
		type(p, R.id.edit_user_name, "张明");
		type(p, R.id.edit_user_describe, "教语文");
		clickForToast(p, R.id.sure_edit_btn, "编辑成功");
		// The server row is read directly, so an edit shown on screen but never sent fails here.
		assertEquals("张明", ReplacementServer.get("teachers", 1).getString("name"));
		assertEquals("教语文", ReplacementServer.get("teachers", 1).getString("description"));
		assertEquals("张明", text(p, R.id.user_name));
		// The teacher kept by UserModelManage is updated after the toast appears, hence the wait.
		waitFor(() -> "张明".equals(UserModelManage.getInstance().getTeacher().getName()));
	}

	@Test
	public void avatarFromGalleryIsEditedAndUploaded() throws IOException {
		seed(PEOPLE);
		loginAs(1);
		FragmentActivity p = start(PersonalMainActivity.class);
		click(p, R.id.head_img);
		pickPhoto(p);
		waitFor(() -> "头像更新成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The avatar URL saved on teacher 1 must resolve to a stored file, which shows the image
		// bytes reached the server and not just a URL.
		assertNotNull(ReplacementServer.file(ReplacementServer.get("teachers", 1).getString("avatar")));
	}

	@Test
	public void withdrawalNeedsCertificateThenLowersGoldOrWallet() {
		seed(PEOPLE);
		loginAs(1);
		Activity p = start(PersonalMainActivity.class);
		click(p, R.id.withdrawal_btn);
		Activity w = start(WithdrawalActivity.class, nextStarted());
		assertEquals("剩余学币数量:2000", text(w, R.id.withdrawal_left_gold_tv));
		// The form becomes visible only after loading, so the test waits before typing into it.
		waitFor(() -> w.findViewById(R.id.withdrawal_fl).getVisibility() == View.VISIBLE);
		type(w, R.id.withdrawal_et, "1500");
		// 1500 gold at 0.1 yuan each gives 150.0元.
		assertEquals("可兑换150.0元", text(w, R.id.withdrawal_money_tv));
		// With an amount but no account or name, the screen refuses before anything else.
		clickForToast(w, R.id.withdrawal_ok, "请输入完整账号或姓名");
		type(w, R.id.withdrawal_bank_number_et, "zhang@alipay");
		type(w, R.id.withdrawal_name_et, "张三");
		// Even with account and name filled in, the server refuses because teacher 1's certificate
		// is only IN_PROCESSING, and the gold stays at 2000.
		clickForToast(w, R.id.withdrawal_ok, "提现前请先完成实名认证");
		assertEquals(2000, ReplacementServer.get("teachers", 1).getIntValue("gold"));
		click(w, R.id.certificate_btn);
		assertEquals(CertificateUploadActivity.class.getName(), nextStarted().getComponent().getClassName());

		// An admin approves the certificate; the same request goes through.
		ReplacementServer.get("teachers", 1).getJSONObject("tags").getJSONObject("certificate").put("status", "SUCCESS");
		// A cleared amount is refused, not sent as the amount typed before.
		type(w, R.id.withdrawal_et, "");
		clickForToast(w, R.id.withdrawal_ok, "输入不合法");
		// Waiting for pending requests before reading the gold means a request still carrying the
		// earlier 1500 would have landed and been caught.
		waitForRequests();
		assertEquals(2000, ReplacementServer.get("teachers", 1).getIntValue("gold"));
		type(w, R.id.withdrawal_et, "1500");
		click(w, R.id.withdrawal_ok);
		waitFor(w::isFinishing);
		// Once the certificate is SUCCESS, the gold drops 2000 − 1500 = 500.
		assertEquals(500, ReplacementServer.get("teachers", 1).getIntValue("gold"));
		// Index 2 is the new row, since PEOPLE seeds two withdrawals at indexes 0 and 1.
		JSONObject row = ReplacementServer.table("withdrawals").getJSONObject(2);
		assertEquals("zhang@alipay 张三 150.0", row.getString("payAccount") + " " + row.getString("name") + " " + row.getDoubleValue("money"));
		// The lowered gold is kept, and is now below the 1000 a withdrawal needs.
		clickForToast(p, R.id.withdrawal_btn, "学币少于1000，不能提现");
		assertNull(nextStarted());

		click(p, R.id.money_withdrawal_btn);
		Activity m = start(WithdrawalActivity.class, nextStarted());
		// offerMoney 800 shows as 80 yuan available.
		assertEquals("可提现:80 元", text(m, R.id.withdrawal_left_gold_tv));
		type(m, R.id.withdrawal_et, "60");
		type(m, R.id.withdrawal_bank_number_et, "zhang@alipay");
		type(m, R.id.withdrawal_name_et, "张三");
		click(m, R.id.withdrawal_ok);
		waitFor(m::isFinishing);
		// 60 yuan takes 600 off offerMoney (800 − 600 = 200), the same factor of 10 as the 80
		// shown above.
		assertEquals(200, ReplacementServer.get("teachers", 1).getIntValue("offerMoney"));
		// The cash comes off the kept wallet, not the gold.
		assertEquals(500, UserModelManage.getInstance().getTeacher().getGold());
		// The 200 left is 20 yuan, under the 50 needed.
		clickForToast(p, R.id.money_withdrawal_btn, "钱包超过50才能 提现哦");
	}

	@Test
	public void certificateRefusesEachMissingFieldThenUploadsBothPhotos() throws IOException {
		seed(PEOPLE);
		// Teacher 3 has no certificate, so the upload form starts empty.
		loginAs(3);
		FragmentActivity c = start(CertificateUploadActivity.class);
		// The fields are refused one at a time in this order: name, school, identity card photo,
		// work certificate photo.
		clickForToast(c, R.id.commit_btn, "请填写姓名");
		type(c, R.id.real_name_et, "王五");
		clickForToast(c, R.id.commit_btn, "所在学校名称(或者毕业院校)");
		// Picking 大学生 changes the school hint and makes the identity sent UNIVERSITY_STUDENT,
		// which is checked below.
		find(c, "大学生").performClick();
		assertEquals("请填写您就读/毕业大学", ((TextView) c.findViewById(R.id.school_et)).getHint().toString());
		type(c, R.id.school_et, "师范大学");
		clickForToast(c, R.id.commit_btn, "请上传手持身份证照");
		click(c, R.id.identity_card_img);
		pickPhoto(c);
		clickForToast(c, R.id.commit_btn, "请上传工作证件");
		click(c, R.id.qualification_img);
		pickPhoto(c);
		clickForToast(c, R.id.commit_btn, "提交认证审核成功！");
		JSONObject cert = ReplacementServer.get("teachers", 3).getJSONObject("tags").getJSONObject("certificate");
		assertEquals("王五 师范大学 UNIVERSITY_STUDENT IN_PROCESSING", cert.getString("name") + " " + cert.getString("school") + " "
				+ cert.getString("identity") + " " + cert.getString("status"));
		// Both photo URLs must resolve to files the server actually stored.
		assertNotNull(ReplacementServer.file(cert.getString("identityCard")));
		assertNotNull(ReplacementServer.file(cert.getString("qualification")));
	}

	@Test
	public void minGoldOutOfRangeRefusedThenSavedOnServerAndLocally() {
		seed(PEOPLE);
		loginAs(1);
		Activity s = start(SettingMinGoldActivity.class);
		// The three fields hold the primary, junior and senior minimums; 101 in the middle one is
		// out of range.
		type(s, R.id.min_gold_et1, "10");
		type(s, R.id.min_gold_et2, "101");
		type(s, R.id.min_gold_et3, "30");
		// The action bar's 保存 is the menu item's action view, whose layout holds the label.
		View save = (View) find(s, "保存").getParent();
		save.performClick();
		// The toast is read at once, without waiting, so the range is checked before any reply
		// from the server.
		assertEquals("请输入0~100之间的整数", ShadowToast.getTextOfLatestToast());
		type(s, R.id.min_gold_et2, "20");
		save.performClick();
		waitFor(() -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
		// The screen closes only after the save succeeds.
		assertTrue(s.isFinishing());
		JSONObject limits = ReplacementServer.get("teachers", 1).getJSONObject("limits");
		// The middle field's 20 is checked on both JUNIOR_HIGH_SCHOOL_1 and JUNIOR_HIGH_SCHOOL_3,
		// the first field's 10 on PRIMARY_SCHOOL, and the last field's 30 on
		// SENIOR_MIDDLE_SCHOOL_2.
		assertEquals("10 20 20 30", limits.get("PRIMARY_SCHOOL") + " " + limits.get("JUNIOR_HIGH_SCHOOL_1") + " "
				+ limits.get("JUNIOR_HIGH_SCHOOL_3") + " " + limits.get("SENIOR_MIDDLE_SCHOOL_2"));
		// A freshly started settings screen shows the saved 20 again.
		assertEquals("20", text(start(SettingMinGoldActivity.class), R.id.min_gold_et2));
		assertEquals("小:10|中:20|高:30", text(start(PersonalMainActivity.class), R.id.min_gold_tv));
	}

	@Test
	public void transferFromTheStudentsPageRefusesNonNumberThenMovesGold() {
		seed(PEOPLE);
		loginAs(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherStudentMainActivity.class);
		Activity page = start(OtherStudentMainActivity.class, intent.putExtra("intent_student", "{\"id\":1,\"name\":\"小明\"}"));
		click(page, R.id.transfer_btn);
		Intent open = nextStarted();
		// The transfer button's intent targets RechargeToStudentActivity; the test then starts it
		// by hand.
		assertEquals(RechargeToStudentActivity.class.getName(), open.getComponent().getClassName());
		Activity r = start(RechargeToStudentActivity.class, open);
		assertEquals("2000学币", text(r, R.id.left_gold_tv));
		// The student's id is filled in from the page the screen was opened from.
		assertEquals("1", text(r, R.id.student_id_et));
		type(r, R.id.gold_et, "abc");
		// Non-numeric gold is refused with the same message as a bad student id.
		clickForToast(r, R.id.confirm_btn, "输入不合法，请输入整数学币或学生ID");
		type(r, R.id.gold_et, "300");
		clickForToast(r, R.id.confirm_btn, "提取成功");
		// The teacher goes from 2000 to 1700, and 小明 from 5 to 305.
		assertEquals(1700, ReplacementServer.get("teachers", 1).getIntValue("gold"));
		assertEquals(305, ReplacementServer.get("students", 1).getIntValue("gold"));
	}

	/**
	 * Asserts visibility first because performClick also fires on a hidden view, so without it a
	 * test could click a button no user could see.
	 */
	private static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.isShown());
		v.performClick();
	}
}
