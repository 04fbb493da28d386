package com.study.teacher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.study.library.model.Teacher;
import com.study.teacher.modelmanage.UserModelManage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import replacement.ReplacementServer;

/**
 * Base of the screen tests: the app runs under Robolectric against the replacement server
 * (stubs/server), started in-process from a seed the test writes; stubs/hosts points the app's
 * host names at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** "123456", as the app hashes it. */
	protected static final String PASSWORD_MD5 = "e10adc3949ba59abbe56e057f20f883e";

	@Before
	public void loggedOut() {
		UserModelManage.getInstance().cleanTeacherInfor();
	}

	@After
	public void idleMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Restarts the replacement server's data from this seed (JSON; see ReplacementServer). */
	protected static void seed(String json) {
		try {
			File file = File.createTempFile("seed", ".json");
			file.deleteOnExit();
			Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
			ReplacementServer.start(file);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Leaves the seeded teacher logged in, as LoginActivity does. */
	protected static Teacher loginAs(int teacherId) {
		Teacher teacher = JSON.parseObject(ReplacementServer.get("teachers", teacherId).toJSONString(), Teacher.class);
		UserModelManage.getInstance().saveTeacherJsonInfo(teacher);
		return teacher;
	}

	/** Runs the main looper until the condition holds: AQuery answers from worker threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
