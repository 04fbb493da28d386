/*
 * Runs the account flows of the teacher app against ReplacementServer, whose tables each test
 * seeds and reads back. Login and email registration happen on LoginActivity, the profile and the
 * phone sign-up with an SMS code on RegistActivity, and logout in the personal menu. The outcome
 * is checked in two places that the app shares across screens: the UserModelManage singleton with
 * its stored teacher, and the server rows. Requests complete asynchronously, so each step waits
 * for a finishing screen or a server value before asserting.
 */
package com.study.teacher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSONObject;
import com.earn.teacher.R;
import com.study.library.model.Teacher;
import com.study.library.tools.SharedPreferencesUtil;
import com.study.teacher.AppTestCase;
import com.study.teacher.TeacherApplication;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.LoginActivity;
import com.study.teacher.ui.RegistActivity;
import com.study.teacher.ui.personalcenter.PersonalMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import replacement.ReplacementServer;

/** Log in, register by email or phone, complete the first profile, log out. */
public class AccountTest extends AppTestCase {

	/**
	 * One teacher row for every test here: its phone and email are the values that the login and
	 * duplicate-registration checks type, and its password field holds a stored digest.
	 */
	private static final String TEACHER = """
			{"teachers":[{"id":1,"name":"王老师","password":"e14fcd72fc01736928c70c08a0328de5",
			 "phoneNumber":"13800000001","email":"wang@example.com"}]}""";

	@Test
	public void loginWithPhoneSavesTeacherAndBindsPush() {
		seed(TEACHER);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_account_et, "13800000001");
		type(login, R.id.login_password_et, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// Login completes asynchronously; the screen finishing is the sign that the teacher was
		// stored.
		waitFor(login::isFinishing);
		Teacher teacher = UserModelManage.getInstance().getTeacher();
		assertEquals(1, teacher.getId());
		// The local teacher keeps the PASSWORD_MD5 digest, not the typed text.
		assertEquals(PASSWORD_MD5, teacher.getPassword());
		// A plain login only closes the screen and starts no other one.
		assertNull(nextStarted());
		// TeacherApplication.login() binds push, whose receiver sends the push user id.
		waitFor(() -> ReplacementServer.get("teachers", 1).getString("pushUserId") != null);
	}

	@Test
	public void loginRefusedWithoutInputOrWithWrongPassword() {
		seed(TEACHER);
		LoginActivity login = start(LoginActivity.class);
		// With both fields empty the click gives a toast and no login.
		clickForToast(login, R.id.login_btn, "请输入账号和密码");
		type(login, R.id.login_account_et, "wang@example.com");
		type(login, R.id.login_password_et, "654321");
		clickForToast(login, R.id.login_btn, "邮箱或密码错误");
		assertFalse(UserModelManage.getInstance().isLogin());
		// After either refusal the screen stays open, so the user can try again.
		assertFalse(login.isFinishing());
	}

	@Test
	public void emailRegistrationThenFirstProfile() {
		seed(TEACHER);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.nick_et, "李老师");
		type(login, R.id.email_et, "li.ming@school.edu.cn");
		type(login, R.id.password_et, "123456");
		login.findViewById(R.id.regist_button).performClick();
		// Email registration on the login screen both creates the row and logs the new teacher in,
		// and then closes the screen.
		waitFor(login::isFinishing);
		Teacher teacher = UserModelManage.getInstance().getTeacher();
		JSONObject row = ReplacementServer.get("teachers", teacher.getId());
		assertEquals("li.ming@school.edu.cn", row.getString("email"));
		assertTrue(row.getBooleanValue("firstRegist"));
		assertEquals(PASSWORD_MD5, teacher.getPassword());

		// The next screen is RegistActivity in profile-only mode: the profile panel shows and the
		// password field is hidden, because a password was already given.
		Intent next = nextStarted();
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		RegistActivity regist = start(RegistActivity.class, next);
		assertEquals(View.VISIBLE, regist.findViewById(R.id.regist_profile_sv).getVisibility());
		assertEquals(View.GONE, regist.findViewById(R.id.regist_password_et).getVisibility());
		type(regist, R.id.regist_name_et, "李明");
		type(regist, R.id.regist_school_et, "北京大学");
		regist.findViewById(R.id.regist_student_rb).performClick();
		regist.findViewById(R.id.regist_submit_btn).performClick();
		waitFor(regist::isFinishing);
		// row was fetched before the submit, so these checks expect the server to update that same
		// object in place.
		assertFalse(row.getBooleanValue("firstRegist"));
		assertEquals("李明", row.getString("name"));
		// Choosing the student button stores UNIVERSITY_STUDENT, with the school text saved as
		// identityDesc.
		assertEquals("UNIVERSITY_STUDENT", row.getString("identity"));
		assertEquals("北京大学", row.getString("identityDesc"));
		teacher = UserModelManage.getInstance().getTeacher();
		assertFalse(teacher.isFirstRegist());
		// Saving the profile must not lose the digest on the local teacher.
		assertEquals(PASSWORD_MD5, teacher.getPassword());
	}

	@Test
	public void emailRegistrationStoppedByEmailPasswordAndExistingEmail() {
		seed(TEACHER);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.email_et, "li@example");
		type(login, R.id.password_et, "123456");
		// Each input is fixed in turn so that exactly one check fails per click: first the email
		// format, then a password under six characters, then an email that is already in the seed.
		clickForToast(login, R.id.regist_button, "邮箱格式不正确");
		type(login, R.id.email_et, "li@example.com");
		type(login, R.id.password_et, "12345");
		clickForToast(login, R.id.regist_button, "密码输入少于6位");
		type(login, R.id.email_et, "wang@example.com");
		type(login, R.id.password_et, "123456");
		clickForToast(login, R.id.regist_button, "该邮箱已注册");
		// After all three refusals no row was added and nobody is logged in.
		assertEquals(1, ReplacementServer.table("teachers").size());
		assertFalse(UserModelManage.getInstance().isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void phoneRegistrationWithSmsCode() {
		seed(TEACHER);
		// Built through a controller instead of start() so that the test can pause and resume this
		// same screen at the end.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.login_phone_regist_btn).performClick();
		RegistActivity regist = start(RegistActivity.class, nextStarted());
		// Phone sign-up starts with the profile panel hidden until the SMS code is accepted.
		assertEquals(View.GONE, regist.findViewById(R.id.regist_profile_sv).getVisibility());
		String code = sendCode(regist, "13900000002");
		type(regist, R.id.vilidateNum_et, code);
		regist.findViewById(R.id.next_btn).performClick();
		waitFor(() -> regist.findViewById(R.id.regist_profile_sv).getVisibility() == View.VISIBLE);
		type(regist, R.id.regist_name_et, "赵老师");
		type(regist, R.id.regist_password_et, "123456");
		type(regist, R.id.regist_school_et, "第一中学");
		regist.findViewById(R.id.regist_submit_btn).performClick();
		waitFor(regist::isFinishing);
		Teacher teacher = UserModelManage.getInstance().getTeacher();
		JSONObject row = ReplacementServer.get("teachers", teacher.getId());
		assertEquals("13900000002", row.getString("phoneNumber"));
		// For phone sign-up the password comes from the profile form, and both the row and the
		// local teacher keep its digest.
		assertEquals(PASSWORD_MD5, row.getString("password"));
		assertEquals(PASSWORD_MD5, teacher.getPassword());
		// No identity button is clicked, which gives SCHOOL_TEACHER.
		assertEquals("SCHOOL_TEACHER", row.getString("identity"));
		assertEquals("第一中学", row.getString("identityDesc"));
		// Back on the login screen, now logged in: it closes.
		login.pause().resume();
		assertTrue(login.get().isFinishing());
	}

	@Test
	public void phoneRegistrationStoppedByRegisteredPhoneWrongCodeAndProfileChecks() {
		seed(TEACHER);
		RegistActivity regist = start(RegistActivity.class);
		type(regist, R.id.phoneNum_et, "13800000001");
		clickForToast(regist, R.id.validate_btn, "该手机号已注册");
		// A refused send leaves the code button enabled, while a successful send disables it (see
		// sendCode).
		assertTrue(regist.findViewById(R.id.validate_btn).isEnabled());

		String code = sendCode(regist, "13900000002");
		// Any six digits other than the real code, and the choice stays wrong even when the server
		// picked 000000.
		type(regist, R.id.vilidateNum_et, code.equals("000000") ? "111111" : "000000");
		clickForToast(regist, R.id.next_btn, "验证码错误或已过期");
		assertEquals(View.GONE, regist.findViewById(R.id.regist_profile_sv).getVisibility());
		type(regist, R.id.vilidateNum_et, code);
		regist.findViewById(R.id.next_btn).performClick();
		waitFor(() -> regist.findViewById(R.id.regist_profile_sv).getVisibility() == View.VISIBLE);
		type(regist, R.id.regist_password_et, "123456");
		// The password is valid, so only the empty name is refused here.
		clickForToast(regist, R.id.regist_submit_btn, "姓名不能为空");
		type(regist, R.id.regist_name_et, "赵老师");
		type(regist, R.id.regist_password_et, "12345");
		clickForToast(regist, R.id.regist_submit_btn, "密码输入少于6位");
		// Neither refusal created a row or logged anyone in.
		assertEquals(1, ReplacementServer.table("teachers").size());
		assertFalse(UserModelManage.getInstance().isLogin());
	}

	@Test
	public void logoutFromPersonalMenuClearsStoredTeacher() {
		seed(TEACHER);
		loginAs(1);
		PersonalMainActivity personal = start(PersonalMainActivity.class);
		// The menu the window asks the activity for; a click on the item runs its listener.
		RoboMenu menu = new RoboMenu(personal);
		personal.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		menu.findMenuItem("退出登录").click();
		// The logout item closes the screen, clears the login state and leaves an empty string
		// under TEACHER_DATA.
		assertTrue(personal.isFinishing());
		assertFalse(UserModelManage.getInstance().isLogin());
		assertEquals("", SharedPreferencesUtil.getInstance(TeacherApplication.getInstance())
				.getString(TeacherStaticValues.TEACHER_DATA));
	}

	/** Asks for an SMS code on RegistPhoneFragment and returns the one the server keeps. */
	private static String sendCode(Activity activity, String phone) {
		type(activity, R.id.phoneNum_et, phone);
		clickForToast(activity, R.id.validate_btn, "已发送验证码");
		// The server stores the code asynchronously, so the test waits for it before reading it.
		waitFor(() -> ReplacementServer.smsCode(phone) != null);
		// A successful send disables the button.
		assertFalse(activity.findViewById(R.id.validate_btn).isEnabled());
		return ReplacementServer.smsCode(phone);
	}
}
