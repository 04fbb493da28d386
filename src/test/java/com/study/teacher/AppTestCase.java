package com.study.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AbstractAjaxCallback;
import com.baidu.android.pushservice.PushManager;
import com.earn.teacher.R;
import com.study.library.model.Teacher;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.ResponderActivity;
import com.study.teacher.ui.imagehandle.ImageEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/**
 * Base of the screen tests: the app runs under Robolectric against the replacement server
 * (stubs/server), started in-process from a seed the test writes; stubs/hosts points the app's
 * host names at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** "123456", as the app hashes it. */
	protected static final String PASSWORD_MD5 = "e14fcd72fc01736928c70c08a0328de5";

	/**
	 * Every test starts logged out; tests that need a teacher call loginAs.
	 */
	@Before
	public void loggedOut() {
		UserModelManage.getInstance().cleanTeacherInfor();
	}

	/** Unbinds push and lets every request finish, so that nothing of this test lands in the next. */
	@After
	public void settle() {
		PushManager.stopWork(RuntimeEnvironment.getApplication());
		waitForRequests();
	}

	/** Restarts the replacement server's data from this seed (JSON; see ReplacementServer). */
	protected static void seed(String json) {
		try {
			File file = File.createTempFile("seed", ".json");
			// Removed only when the JVM exits, not here.
			file.deleteOnExit();
			Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
			// Restarting drops whatever earlier tests wrote to the server.
			ReplacementServer.start(file);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Leaves the seeded teacher logged in, as LoginActivity does. */
	protected static Teacher loginAs(int teacherId) {
		// Round-trips the seeded record through JSON into Teacher, so the saved teacher keeps the
		// seeded id and password MD5.
		Teacher teacher = JSON.parseObject(ReplacementServer.get("teachers", teacherId).toJSONString(), Teacher.class);
		UserModelManage.getInstance().saveTeacherJsonInfo(teacher);
		return teacher;
	}

	/** Runs the main looper until the condition holds: AQuery answers from worker threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// A wall-clock limit of 20 s, since answers arrive from worker threads the looper does not
		// time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Delivers whatever the workers posted before checking.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				// A short sleep lets worker threads progress between passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until AQuery has run no request over two turns (its answers delivered). */
	protected static void waitForRequests() {
		int[] quiet = { 0 };
		// The counter resets whenever a request is active; two quiet turns in a row are needed
		// because an answer delivered in one turn may start another request. The array makes the
		// counter writable from the lambda.
		waitFor(() -> (quiet[0] = AbstractAjaxCallback.getActiveCount() == 0 ? quiet[0] + 1 : 0) >= 2);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// onPostCreate code has run.
		return controller.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		// Each call consumes one intent, so a second call returns the next one or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The grab screen of a question, as the lists open it, its question loaded. */
	protected static ResponderActivity openQuestion(int questionId) {
		ResponderActivity screen = start(ResponderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ResponderActivity.class).putExtra("questionid", questionId));
		// Also returns once the screen finishes, so callers must check which of the two happened.
		waitFor(() -> screen.isFinishing() || text(screen, R.id.name_tv).length() > 0);
		return screen;
	}

	/** Picks an entry of the main screen's side menu as the user does. */
	protected static void pickMenu(Activity main, int group, int child) {
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.expandableListView);
		// The child's flat position goes to the click, with a null view and id 0.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pull-to-refresh list of the tab (a child fragment) of this class. */
	protected static RefreshLoadMoreListView tabList(FragmentActivity activity, Class<?> tab) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Skips null fragments and null child lists, which the support fragment manager can
			// hand back.
			for (Fragment c : f == null || f.getChildFragmentManager().getFragments() == null ? List.<Fragment>of()
					: f.getChildFragmentManager().getFragments()) {
				if (tab.isInstance(c)) {
					// The first matching tab wins.
					return (RefreshLoadMoreListView) c.getView().findViewById(R.id.rlm_lv);
				}
			}
		}
		throw new AssertionError(tab);
	}

	/** The pull-to-refresh list under root. */
	protected static ListView list(View root) {
		return ((RefreshLoadMoreListView) root.findViewById(R.id.rlm_lv)).getRefreshableView();
	}

	protected static ListView list(Activity activity) {
		return list(activity.getWindow().getDecorView());
	}

	/** The list's rows, without its header and footer views. */
	protected static int count(ListView list) {
		// With 12 adapter items, 1 header and 1 footer, this gives 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view the list's adapter makes for row i. */
	protected static View row(ListView list, int i) {
		// A fresh view built with no convertView, not the one on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** Clicks row i as the user does; returns the activity that started, or null. */
	protected static Intent clickRow(ListView list, int i) {
		// Row 0 sits after the headers, so with one header its position is 1.
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
		return nextStarted();
	}

	/** The text of the view with this id under root, or null when there is none (yet). */
	protected static String text(View root, int id) {
		View view = root.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for this toast (at once or after the server's answer). */
	protected static void clickForToast(Activity activity, int id, String toast) {
		// Cleared first so an earlier identical toast cannot end the wait.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The shown text view with exactly this text under root, or null. */
	protected static TextView find(View root, String text) {
		// Only a shown view whose whole text is equal counts; the search is depth-first in child
		// order.
		if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static TextView find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** A small PNG photo, as a gallery hands it back. */
	protected static Uri photo() {
		try {
			File file = File.createTempFile("photo", ".png");
			file.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// 40×30 pixels, compressed losslessly as PNG.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return Uri.fromFile(file);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Takes the open chooser's "from the gallery", answers the gallery with a photo and the editor
	 * with OK, as the system and ImageEditActivity would.
	 */
	protected static void pickPhoto(Activity host) {
		// Item 1 of the chooser is "from the gallery".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
		Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
		// The editor's OK comes back with no data.
		shadowOf(host).receiveResult(edit, Activity.RESULT_OK, null);
	}
}
