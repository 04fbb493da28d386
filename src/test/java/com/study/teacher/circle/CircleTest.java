package com.study.teacher.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.earn.teacher.R;
import com.study.library.model.Post;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.AppTestCase;
import com.study.teacher.fragment.circle.StudentCircleTypeListFragment;
import com.study.teacher.ui.LoginActivity;
import com.study.teacher.ui.MainActivity;
import com.study.teacher.ui.circle.CircleDetailActivity;
import com.study.teacher.ui.circle.StudentCircleOfOnePersonActivity;
import com.study.teacher.ui.circle.StudentOneCircleActivity;
import com.study.teacher.ui.imagehandle.ImageEditActivity;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Circles, a circle's posts, a post with its likes and comments, and one student's posts. */
public class CircleTest extends AppTestCase {
	private static final String SEED = "{\"teachers\":[{\"id\":1,\"name\":\"王老师\",\"password\":\"" + PASSWORD_MD5
			+ "\"},{\"id\":2,\"name\":\"李老师\",\"password\":\"" + PASSWORD_MD5 + "\"}],"
			+ "\"students\":[{\"id\":1,\"name\":\"小明\"},{\"id\":2,\"name\":\"小红\"}],"
			+ "\"circles\":[{\"id\":1,\"title\":\"学习圈\"},{\"id\":2,\"title\":\"隐藏圈\"},{\"id\":3,\"title\":\"生活圈\"}],"
			+ "\"posts\":[{\"id\":1,\"circleId\":1,\"studentId\":1,\"title\":\"置顶帖\",\"isStick\":true,\"createdTime\":1000},"
			+ "{\"id\":2,\"circleId\":3,\"studentId\":1,\"title\":\"生活帖\",\"createdTime\":1100},"
			+ "{\"id\":3,\"circleId\":1,\"studentId\":2,\"title\":\"新帖\",\"createdTime\":1200,\"totalZans\":4}],"
			+ "\"comments\":[{\"postId\":3,\"userType\":\"TEACHER\",\"userId\":2,\"title\":\"先看看\",\"createdTime\":1300},"
			+ "{\"postId\":3,\"userId\":2,\"title\":\"谢谢\",\"createdTime\":1400}]}";

	@Test
	public void circleListHidesCircle2AndOpensTheChosenCircle() {
		seed(SEED);
		MainActivity main = start(MainActivity.class);
		main.onItemSelect(0, 2);
		waitFor(() -> main.findViewById(R.id.rlm_lv) != null && count(list(main)) == 2);
		assertEquals("学生圈", ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
		ListView list = list(main);
		assertEquals("学习圈", text(row(list, 0), R.id.title_tv));
		assertEquals("生活圈", text(row(list, 1), R.id.title_tv));

		click(list, 1);
		Intent next = nextStarted();
		assertEquals(StudentOneCircleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, JSON.parseObject(next.getStringExtra(StudentCircleTypeListFragment.CIRCLE_TYPE_KEY)).getIntValue("id"));
	}

	@Test
	public void circlePostsShowThePinnedPostAndTakeBackALikeMadeInTheDetail() {
		seed(SEED);
		loginAs(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentOneCircleActivity.class)
				.putExtra(StudentCircleTypeListFragment.CIRCLE_TYPE_KEY, ReplacementServer.get("circles", 1).toJSONString());
		StudentOneCircleActivity circle = start(StudentOneCircleActivity.class, intent);
		ListView list = list(circle);
		waitFor(() -> count(list) == 2 && list.getHeaderViewsCount() == 2);
		assertEquals("置顶帖", text(list.getAdapter().getView(1, null, list), R.id.title_tv));
		assertEquals("新帖", text(row(list, 0), R.id.title));
		assertEquals("置顶帖", text(row(list, 1), R.id.title));
		assertEquals("置顶", text(row(list, 1), R.id.stick_tv));

		click(list, 0);
		Intent open = nextStarted();
		assertEquals(CircleDetailActivity.class.getName(), open.getComponent().getClassName());
		CircleDetailActivity detail = start(CircleDetailActivity.class, open);
		waitFor(() -> detail.findViewById(R.id.praise_tv) != null);
		detail.findViewById(R.id.praise_tv).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, ReplacementServer.get("posts", 3).getIntValue("totalZans"));
		assertEquals("5", text(detail.findViewById(R.id.praise_tv)));

		shadowOf(circle).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("5", text(row(list, 0), R.id.praise_tv));
	}

	@Test
	public void unlikeInTheDetailAndLoggedOutLikeAsksToLogIn() {
		seed(SEED.replace("\"totalZans\":4", "\"totalZans\":4,\"zans\":[\"TEACHER:1\"]"));
		CircleDetailActivity guest = start(CircleDetailActivity.class, postIntent(3));
		waitFor(() -> "4".equals(text(guest.findViewById(R.id.praise_tv))));
		guest.findViewById(R.id.praise_tv).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		loginAs(1);
		CircleDetailActivity detail = start(CircleDetailActivity.class, postIntent(3));
		waitFor(() -> "4".equals(text(detail.findViewById(R.id.praise_tv))));
		detail.findViewById(R.id.praise_tv).performClick();
		waitFor(() -> "已取消点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, ReplacementServer.get("posts", 3).getIntValue("totalZans"));
		assertEquals("3", text(detail.findViewById(R.id.praise_tv)));
		assertFalse(shadowOf(detail).getResultIntent().getBooleanExtra("isPraise", true));
	}

	@Test
	public void textCommentIsPostedAndTheEmptyOneRefused() {
		seed(SEED);
		loginAs(1);
		CircleDetailActivity detail = start(CircleDetailActivity.class, postIntent(3));
		ListView list = list(detail);
		waitFor(() -> count(list) == 2);
		detail.findViewById(R.id.emoticons_send_btn).performClick();
		assertEquals("请用文字或者照片描述你的评论", ShadowToast.getTextOfLatestToast());

		((EditText) detail.findViewById(R.id.emoticons_edit)).setText("讲得好");
		detail.findViewById(R.id.emoticons_send_btn).performClick();
		waitFor(() -> count(list) == 3);
		JSONObject comment = ReplacementServer.get("comments", 3);
		assertEquals("讲得好", Html.fromHtml(comment.getString("title")).toString());
		assertEquals(1, comment.getIntValue("userId"));
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("讲得好", text(row(list, 0), R.id.comment_tv));
		assertEquals("3楼", text(row(list, 0), R.id.floor_tv));
		assertEquals("", text(detail.findViewById(R.id.emoticons_edit)));
	}

	@Test
	public void photoCommentIsUploadedFirst() throws Exception {
		seed(SEED);
		loginAs(1);
		CircleDetailActivity detail = start(CircleDetailActivity.class, postIntent(3));
		ListView list = list(detail);
		waitFor(() -> count(list) == 2);
		detail.findViewById(R.id.emoticons_pic_btn).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(1);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent edit = nextStarted();
		assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);

		detail.findViewById(R.id.emoticons_send_btn).performClick();
		waitFor(() -> count(list) == 3);
		JSONObject comment = ReplacementServer.get("comments", 3);
		assertNull(comment.getString("title"));
		assertNotNull(ReplacementServer.file(comment.getString("picUrl")));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.photo_iv).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.comment_tv).getVisibility());
	}

	@Test
	public void emoticonReplyToTheLastFloorReachesTheRepliedTeachersMessages() {
		seed(SEED);
		loginAs(1);
		CircleDetailActivity detail = start(CircleDetailActivity.class, postIntent(3));
		ListView list = list(detail);
		waitFor(() -> count(list) == 2);
		click(list, 1);
		EditText edit = (EditText) detail.findViewById(R.id.emoticons_edit);
		assertEquals("回复1楼李老师:", edit.getText().toString());
		detail.findViewById(R.id.emoticons_toggle_btn).performClick();
		AdapterView<?> panel = (AdapterView<?>) ((ViewGroup) detail.findViewById(R.id.footer_for_emoticons)).getChildAt(0);
		assertEquals(View.VISIBLE, ((View) panel.getParent()).getVisibility());
		panel.performItemClick(null, 2, 2);
		detail.findViewById(R.id.emoticons_send_btn).performClick();
		waitFor(() -> count(list) == 3);
		JSONObject comment = ReplacementServer.get("comments", 3);
		assertTrue(comment.getString("title"), comment.getString("title").endsWith("<img src=\"3.png\">"));
		assertEquals("TEACHER", comment.getString("commentUserType"));
		assertEquals(2, comment.getIntValue("commentUserId"));

		loginAs(2);
		MainActivity main = start(MainActivity.class);
		main.onItemSelect(0, 3);
		waitFor(() -> main.findViewById(R.id.rlm_lv) != null && count(list(main)) == 1);
		Spanned shown = (Spanned) ((TextView) row(list(main), 0).findViewById(R.id.message_tv)).getText();
		ImageSpan[] emoticons = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals("3.png", emoticons[0].getSource());
		assertTrue(shown.toString().startsWith("回复1楼李老师:"));
	}

	@Test
	public void studentPageOpensTheStudentsPosts() {
		seed(SEED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherStudentMainActivity.class)
				.putExtra("intent_student", ReplacementServer.get("students", 1).toJSONString());
		OtherStudentMainActivity page = start(OtherStudentMainActivity.class, intent);
		waitFor(() -> page.findViewById(R.id.goto_post_ll) != null);
		page.findViewById(R.id.goto_post_ll).performClick();
		Intent next = nextStarted();
		assertEquals(StudentCircleOfOnePersonActivity.class.getName(), next.getComponent().getClassName());

		StudentCircleOfOnePersonActivity posts = start(StudentCircleOfOnePersonActivity.class, next);
		assertEquals("小明的帖子", posts.getSupportActionBar().getTitle());
		ListView list = list(posts);
		waitFor(() -> count(list) == 2);
		assertEquals("生活帖", text(row(list, 0), R.id.title));
		assertEquals("置顶帖", text(row(list, 1), R.id.title));
	}

	/** The intent the circle list sends for a post: the post as the server lists it to teacher 1. */
	private static Intent postIntent(long id) {
		JSONObject post = ReplacementServer.get("posts", id).clone();
		post.put("isZan", post.getJSONArray("zans").contains("TEACHER:1"));
		post.put("student", ReplacementServer.get("students", post.getLongValue("studentId")));
		return new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class)
				.putExtra("postKey", JSON.toJSONString(post.toJavaObject(Post.class)));
	}

	private static ListView list(Activity activity) {
		return ((RefreshLoadMoreListView) activity.findViewById(R.id.rlm_lv)).getRefreshableView();
	}

	private static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row the list shows for item i. */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static void click(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), position, list.getItemIdAtPosition(position));
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	private static String text(View view) {
		return view == null ? null : ((TextView) view).getText().toString();
	}
}
