/*
 * Drives the teacher app under Robolectric through four helper flows, each test preparing data or
 * device state, starting real activities through the AppTestCase helpers and asserting on what
 * they leave behind. The photo-edit test writes a PNG to emulated external storage and passes its
 * path through the shared EditImageUtil singleton. It then reads the saved file's bounds back to
 * check rotation and drawing. The side-menu and ad tests pick menu entries or click the ad pager,
 * then follow the intents the app starts. The environment test switches hosts, makes one real API
 * call, and switches back to environment 0 in a finally block.
 */
package com.study.teacher.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.earn.teacher.R;
import com.pelbeza.commons.androidquery.AndQuery;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.BaseApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.fragment.WebViewFragment;
import com.study.library.service.DownloadService;
import com.study.library.tools.EditImageUtil;
import com.study.teacher.AppTestCase;
import com.study.teacher.ui.EnvHostChangeActivity;
import com.study.teacher.ui.MainActivity;
import com.study.teacher.ui.SettingPushActivity;
import com.study.teacher.ui.WebViewActivity;
import com.study.teacher.ui.imagehandle.ImageEditActivity;
import com.study.teacher.utils.ToolUtilTeacher;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Photo edit, the side menu's settings entries, the student-app ad and download, the environment switch. */
public class HelpersTest extends AppTestCase {

	@Test
	public void photoEditRotatesAndSavesOrDeletes() throws IOException {
		// Without a mounted state the emulated external storage reports itself unavailable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 40×20 landscape bitmap: width and height differ, so a quarter-turn rotation shows
			// up as swapped bounds in the saved file.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// As a caller does after taking or choosing a photo.
		EditImageUtil.getInstance().setSaveFilePath(photo.getPath());
		ImageEditActivity edit = start(ImageEditActivity.class);
		edit.findViewById(R.id.rotate_button).performClick();
		// The title 保存 is the action bar's home area.
		View save = find(edit, "保存");
		// The view holding the title text is not itself clickable, so the loop climbs parents
		// until it reaches the container that takes the click.
		while (!save.isClickable()) {
			save = (View) save.getParent();
		}
		assertTrue(save.isEnabled());
		save.performClick();
		// Waits for the activity to finish instead of asserting straight after the click, because
		// the save may not complete within it.
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		String saved = EditImageUtil.getInstance().getFilePath();
		// A path different from the original shows the edited photo went to a new file rather than
		// over the source.
		assertNotEquals(photo.getPath(), saved);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without decoding pixels; the same
		// Options object is reused for the last check of the test.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved, size);
		// 40×20 turned a quarter gives 20 wide by 40 tall.
		assertEquals(20, size.outWidth);
		assertEquals(40, size.outHeight);

		// 删除照片: RESULT_OK with no file left.
		edit = start(ImageEditActivity.class);
		// isFinishing is asserted right after this click with no wait, so deletion must finish the
		// activity within the click itself.
		find(edit, "删除照片").performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertNull(EditImageUtil.getInstance().getFilePath());

		// A mark on a portrait photo a little less tall than the view: the photo fits the view's
		// width, and the marked photo keeps its size.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// 100×101 is just taller than wide, a height-to-width ratio of 1.01.
			Bitmap.createBitmap(100, 101, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		EditImageUtil.getInstance().setSaveFilePath(photo.getPath());
		edit = start(ImageEditActivity.class);
		View image = edit.findViewById(R.id.image);
		// The view must be taller relative to its width than the photo, e.g. a 480×800 view gives
		// 80000 > 48480, so the photo is bounded by the view's width.
		assertTrue(image.getHeight() * 100 > image.getWidth() * 101);
		edit.findViewById(R.id.draw_button).performClick();
		// Draws the view once into a throwaway canvas, as a real frame would, before any touch
		// arrives.
		image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		// Down at the centre, a move and an up 20 px right and down make one short stroke; event
		// times 0, 10 and 20 ms keep them in order.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 20, y + 20, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 20, y + 20, 0));
		edit.findViewById(R.id.draw_ok).performClick();
		save = find(edit, "保存");
		while (!save.isClickable()) {
			save = (View) save.getParent();
		}
		save.performClick();
		waitFor(edit::isFinishing);
		// Reuses the bounds-only Options: the marked photo must still be 100×101, not rescaled to
		// the view.
		BitmapFactory.decodeFile(EditImageUtil.getInstance().getFilePath(), size);
		assertEquals(100, size.outWidth);
		assertEquals(101, size.outHeight);
	}

	@Test
	public void settingsEntriesOfTheSideMenu() {
		// Seeds empty data; none of these menu entries needs any records.
		seed("{}");
		MainActivity main = start(MainActivity.class);

		// Group 1 of the side menu, entries 0 to 3: share, push settings, feedback, about.
		pickMenu(main, 1, 0);
		// The share entry starts a chooser; the send intent itself is wrapped inside it as
		// EXTRA_INTENT.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("下载地址http://prod-server.example/common/download/teacher"));

		pickMenu(main, 1, 1);
		// Starts the activity with the exact intent the menu produced, so its extras are those the
		// app sends.
		PreferenceActivity push = start(SettingPushActivity.class, nextStarted());
		assertEquals("新问题提醒", push.getPreferenceScreen().findPreference("push_new_question").getTitle());

		// Feedback: the stand-in's one trace is its log line.
		pickMenu(main, 1, 2);
		assertFalse(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());

		pickMenu(main, 1, 3);
		WebViewActivity about = start(WebViewActivity.class, nextStarted());
		WebView web = (WebView) about.findViewById(R.id.webview);
		// The about page comes from a bundled asset, so the shadow's last loaded URL is checked
		// rather than page content.
		assertEquals("file:///android_asset/html/about_us.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void studentAppAdDownloadsAndResumes() throws IOException {
		// 15 characters repeated 300 times gives 4500 ASCII bytes, so truncating to 1000 below
		// leaves 3500 bytes to resume.
		String apk = "PK student app ".repeat(300);
		seed("{\"files\":{\"download/student.apk\":\"" + apk + "\"}}");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = start(MainActivity.class);
		// Before the config params are set, no ad pager is built and updateToThumb shows no
		// dialog.
		assertNull(main.findViewById(R.id.pager_ad));
		ToolUtilTeacher.updateToThumb(main);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Key/value pairs for the analytics online config; the finally block walks the same list
		// and sets each key back to null.
		String[] params = { "update_ad_package_name", "com.study.student", "update_ad_open", "true",
				"update_ad_versioncode_local", "1", "update_ad_name", "学生端",
				"update_ad_url", "http://prod-server.example/media/download/student.apk", "update_ad_msg", "下载学生端，提问也能赚学币" };
		try {
			for (int i = 0; i < params.length; i += 2) {
				MobclickAgent.setConfigParams(params[i], params[i + 1]);
			}
			// A new MainActivity is started because the first was created before the params
			// existed.
			main = start(MainActivity.class);
			((ViewPager) main.findViewById(R.id.pager_ad)).getChildAt(0).performClick();
			AlertDialog ad = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("下载学生端，提问也能赚学币", shadowOf(ad).getMessage());
			ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idles the main looper so the work posted by the dialog button, which starts the
			// download service, runs.
			shadowOf(Looper.getMainLooper()).idle();
			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

			// Robolectric only records the started service, so the test builds it by hand from the
			// captured intent.
			ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, download).create();
			File file = downloaded(service);
			assertArrayEquals(apk.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
			// A partial file resumes where it stopped.
			try (RandomAccessFile partial = new RandomAccessFile(file, "rw")) {
				// Cutting the file to 1000 bytes leaves a partial download; the second run must
				// add the remaining 3500 bytes.
				partial.setLength(1000);
			}
			assertEquals(file, downloaded(service));
			assertArrayEquals(apk.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
		} finally {
			for (int i = 0; i < params.length; i += 2) {
				MobclickAgent.setConfigParams(params[i], null);
			}
			// Resets the static flag so its value does not carry into later tests.
			ToolUtilTeacher.hasShowDialog = false;
		}
	}

	/** Runs a start of the download and returns the file the service offers to open. */
	private static File downloaded(ServiceController<DownloadService> service) {
		// Each call runs one download pass over the same target file.
		service.startCommand(0, 1);
		// A one-element array lets the lambda store the intent it finds.
		Intent[] open = new Intent[1];
		waitFor(() -> (open[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, open[0].getAction());
		// The path of the ACTION_VIEW data URI is the downloaded file on disk.
		return new File(open[0].getData().getPath());
	}

	@Test
	public void switchingToTheTestEnvironmentSendsTheNextRequestThere() {
		seed("{\"teachers\":[{\"id\":1,\"name\":\"王老师\"}]}");
		EnvHostChangeActivity env = start(EnvHostChangeActivity.class);
		// The environment list is the first child of the activity's content view.
		ListView list = (ListView) ((ViewGroup) env.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(5, list.getCount());
		// Five environments, with production at position 0 checked on entry.
		assertEquals(0, list.getCheckedItemPosition());
		String[] answer = new String[2];
		assertTrue(WebViewFragment.TEACHER_WITHDRAWAL_INSTRUCTION_URL.startsWith("http://prod-server.example/"));
		try {
			// Item 1 picks the test environment; the click finishes the activity and rewrites the
			// static WebViewFragment URLs.
			list.performItemClick(null, 1, 1);
			assertTrue(env.isFinishing());
			assertTrue(WebViewFragment.STUDENT_SHARE_INSTRUCTION_URL.startsWith("http://test-server.example/"));
			assertTrue(WebViewFragment.TEACHER_WITHDRAWAL_INSTRUCTION_URL.startsWith("http://test-server.example/"));
			// A real request: onComplete records the URL it was sent to and onResultSuccess the
			// name parsed from the reply, so both host and response are checked.
			TeacherApi.getTeacher(new AndQuery(RuntimeEnvironment.getApplication()), new ResultCallback() {
				@Override
				protected void onComplete(String url, JSONObject json) {
					answer[0] = url;
				}

				@Override
				protected void onResultSuccess(JSONObject json) {
					answer[1] = dataAsObject(json).optString("name");
				}
			}, 1);
			waitFor(() -> answer[0] != null);
		} finally {
			// Restores environment 0 and refreshes the URLs before the asserts below, so a failed
			// assertion cannot leave later tests on the test host.
			BaseApi.switchEnv(0);
			WebViewFragment.refreshUrl();
		}
		// answer[0] doubles as the failure message, showing the URL that was used.
		assertTrue(answer[0], answer[0].startsWith("http://test-server.example/"));
		assertEquals("王老师", answer[1]);
	}
}
