/*
 * Tests the circle screens of the teacher app against one seed: two teachers, two students, three
 * circles, four posts, and two comments on post 3. circle() opens circle 1 and waits for its posts
 * and headers; post() opens post 3 from that list and waits for its comments, so later tests build
 * on those screens. The tests cover which circles are listed, likes that update the detail and,
 * through the activity result, the circle list, and text, emoticon and photo comments. The last
 * test comments on a post that has a teacher and no student.
 */
package com.study.teacher.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.earn.teacher.R;
import com.study.teacher.AppTestCase;
import com.study.teacher.fragment.circle.StudentCircleTypeListFragment;
import com.study.teacher.ui.LoginActivity;
import com.study.teacher.ui.MainActivity;
import com.study.teacher.ui.circle.CircleDetailActivity;
import com.study.teacher.ui.circle.StudentOneCircleActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Circles, a circle's posts, and a post with its likes and comments. */
public class CircleTest extends AppTestCase {
	/**
	 * Post 3 starts with 4 likes and has two comments, floors 1 and 2: the first is tagged TEACHER
	 * and the second has no userType. Post 4 has a teacher and no student.
	 */
	private static final String SEED = "{\"teachers\":[{\"id\":1,\"name\":\"王老师\",\"password\":\"" + PASSWORD_MD5
			+ "\"},{\"id\":2,\"name\":\"李老师\",\"password\":\"" + PASSWORD_MD5 + "\"}],"
			+ "\"students\":[{\"id\":1,\"name\":\"小明\"},{\"id\":2,\"name\":\"小红\"}],"
			+ "\"circles\":[{\"id\":1,\"title\":\"学习圈\"},{\"id\":2,\"title\":\"隐藏圈\"},{\"id\":3,\"title\":\"生活圈\"}],"
			+ "\"posts\":[{\"id\":1,\"circleId\":1,\"studentId\":1,\"title\":\"置顶帖\",\"isStick\":true,\"createdTime\":1000},"
			+ "{\"id\":2,\"circleId\":3,\"studentId\":1,\"title\":\"生活帖\",\"createdTime\":1100},"
			+ "{\"id\":3,\"circleId\":1,\"studentId\":2,\"title\":\"新帖\",\"createdTime\":1200,\"totalZans\":4},"
			+ "{\"id\":4,\"circleId\":2,\"teacherId\":2,\"title\":\"老师帖\",\"createdTime\":1500}],"
			+ "\"comments\":[{\"postId\":3,\"userType\":\"TEACHER\",\"userId\":2,\"title\":\"先看看\",\"createdTime\":1300},"
			+ "{\"postId\":3,\"userId\":2,\"title\":\"谢谢\",\"createdTime\":1400}]}";

	/** Circle 1's posts, loaded (its pinned post also in the header). */
	private static StudentOneCircleActivity circle() {
		// The circle is passed as JSON in the CIRCLE_TYPE_KEY extra, just as the circle list sends
		// it.
		StudentOneCircleActivity circle = start(StudentOneCircleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				StudentOneCircleActivity.class).putExtra(StudentCircleTypeListFragment.CIRCLE_TYPE_KEY, "{\"id\":1,\"title\":\"学习圈\"}"));
		// Circle 1 has two posts; the two header views include the one that shows the pinned post.
		waitFor(() -> count(list(circle)) == 2 && list(circle).getHeaderViewsCount() == 2);
		return circle;
	}

	/** Post 3, opened from its row in the circle, its comments loaded. */
	private static CircleDetailActivity post() {
		// Row 0 is post 3, the newest in circle 1 (createdTime 1200 against 1000).
		CircleDetailActivity detail = start(CircleDetailActivity.class, clickRow(list(circle()), 0));
		waitFor(() -> count(list(detail)) == 2);
		return detail;
	}

	private static int screenTop(View view) {
		int[] at = new int[2];
		// getLocationOnScreen fills x and then y; only y is needed for the vertical checks.
		view.getLocationOnScreen(at);
		return at[1];
	}

	@Test
	public void circleListHidesCircle2AndOpensTheChosenCircle() {
		seed(SEED);
		MainActivity main = start(MainActivity.class);
		pickMenu(main, 0, 2);
		// The wait covers both the list view appearing and its rows loading; circle 2 is not
		// listed, which leaves two rows.
		waitFor(() -> main.findViewById(R.id.rlm_lv) != null && count(list(main)) == 2);
		assertEquals("学生圈", ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
		ListView list = list(main);
		assertEquals("学习圈", text(row(list, 0), R.id.title_tv));
		assertEquals("生活圈", text(row(list, 1), R.id.title_tv));

		Intent next = clickRow(list, 1);
		assertEquals(StudentOneCircleActivity.class.getName(), next.getComponent().getClassName());
		// The chosen circle travels as JSON in the CIRCLE_TYPE_KEY extra.
		assertEquals(3, JSON.parseObject(next.getStringExtra(StudentCircleTypeListFragment.CIRCLE_TYPE_KEY)).getIntValue("id"));
	}

	@Test
	public void circlePostsShowThePinnedPostAndTakeBackALikeMadeInTheDetail() {
		seed(SEED);
		StudentOneCircleActivity circle = circle();
		ListView list = list(circle);
		// Adapter position 1 falls among the header views, so this is the pinned post in the
		// header, not a post row.
		assertEquals("置顶帖", text(list.getAdapter().getView(1, null, list), R.id.title_tv));
		assertEquals("新帖", text(row(list, 0), R.id.title));
		assertEquals("置顶帖", text(row(list, 1), R.id.title));
		// The pinned post also appears among the posts, below the newer post and with the pinned
		// label.
		assertEquals("置顶", text(row(list, 1), R.id.stick_tv));

		Intent open = clickRow(list, 0);
		assertEquals(CircleDetailActivity.class.getName(), open.getComponent().getClassName());
		CircleDetailActivity detail = start(CircleDetailActivity.class, open);
		waitFor(() -> "4".equals(text(detail, R.id.praise_tv)));
		// The emoticon panel closed: the list fills the room under the action bar and above the
		// comment bar, which sits at the bottom, and the post's title row is on screen.
		shadowOf(Looper.getMainLooper()).idle();
		View content = detail.findViewById(android.R.id.content), posts = detail.findViewById(R.id.rlm_lv),
				bar = detail.findViewById(R.id.comment_footer_container), title = detail.findViewById(R.id.title);
		assertEquals(content.getHeight(), bar.getBottom());
		assertEquals(bar.getTop(), posts.getBottom());
		assertTrue(posts.getHeight() > content.getHeight() / 2);
		Rect shown = new Rect();
		// The title's visible rect has its full height only when no part of the title is clipped.
		assertTrue(title.getGlobalVisibleRect(shown) && shown.height() == title.getHeight());
		assertTrue(shown.top >= screenTop(content) && shown.bottom <= screenTop(bar));
		// Logged out, a like asks for a login.
		detail.findViewById(R.id.praise_tv).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		loginAs(1);
		clickForToast(detail, R.id.praise_tv, "点赞成功");
		assertEquals(5, ReplacementServer.get("posts", 3).getIntValue("totalZans"));
		assertEquals("5", text(detail, R.id.praise_tv));
		// The detail's result code and intent are handed to the circle as its activity result,
		// after which the post's row shows 5.
		shadowOf(circle).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("5", text(row(list, 0), R.id.praise_tv));

		clickForToast(detail, R.id.praise_tv, "已取消点赞");
		assertEquals(4, ReplacementServer.get("posts", 3).getIntValue("totalZans"));
		assertEquals("4", text(detail, R.id.praise_tv));
		// Taking the like back sets isPraise false in the result; the default true makes the check
		// fail if the extra is missing.
		assertFalse(shadowOf(detail).getResultIntent().getBooleanExtra("isPraise", true));
	}

	@Test
	public void emptyCommentRefusedThenATextCommentAndAnEmoticonReplyToAFloor() {
		seed(SEED);
		loginAs(1);
		CircleDetailActivity detail = post();
		ListView list = list(detail);
		detail.findViewById(R.id.emoticons_send_btn).performClick();
		assertEquals("请用文字或者照片描述你的评论", ShadowToast.getTextOfLatestToast());

		((EditText) detail.findViewById(R.id.emoticons_edit)).setText("讲得好");
		detail.findViewById(R.id.emoticons_send_btn).performClick();
		waitFor(() -> count(list) == 3);
		JSONObject comment = ReplacementServer.get("comments", 3);
		// The title is stored as HTML, so it is parsed back to plain text for the check.
		assertEquals("讲得好", Html.fromHtml(comment.getString("title")).toString());
		assertEquals(1, comment.getIntValue("userId"));
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("讲得好", text(row(list, 0), R.id.comment_tv));
		// New comments go to the top; with floors 1 and 2 already there, this one is floor 3.
		assertEquals("3楼", text(row(list, 0), R.id.floor_tv));
		assertEquals("", text(detail, R.id.emoticons_edit));

		// Floor 1, now the last row.
		clickRow(list, 2);
		EditText edit = (EditText) detail.findViewById(R.id.emoticons_edit);
		// Clicking a floor fills the edit with a reply prefix naming that floor and its author.
		assertEquals("回复1楼李老师:", edit.getText().toString());
		detail.findViewById(R.id.emoticons_toggle_btn).performClick();
		AdapterView<?> panel = (AdapterView<?>) ((ViewGroup) detail.findViewById(R.id.footer_for_emoticons)).getChildAt(0);
		assertEquals(View.VISIBLE, ((View) panel.getParent()).getVisibility());
		// Picks the emoticon at position 2, which the check below expects to be sent as an img tag
		// for 3.png.
		panel.performItemClick(null, 2, 2);
		detail.findViewById(R.id.emoticons_send_btn).performClick();
		waitFor(() -> count(list) == 4);
		JSONObject reply = ReplacementServer.get("comments", 4);
		assertTrue(reply.getString("title"), reply.getString("title").endsWith("<img src=\"3.png\">"));
		// The reply records the author of the replied-to comment: teacher 2, of type TEACHER.
		assertEquals("TEACHER", reply.getString("commentUserType"));
		assertEquals(2, reply.getIntValue("commentUserId"));
	}

	@Test
	public void aPostWithoutAStudentTakesAComment() {
		seed(SEED);
		loginAs(1);
		// Only the id is given; the detail loads the rest of post 4 from the server.
		CircleDetailActivity detail = start(CircleDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class).putExtra("postKey", "{\"id\":4}"));
		waitFor(() -> "老师帖".equals(text(detail, R.id.title)));
		type(detail, R.id.emoticons_edit, "同意");
		clickForToast(detail, R.id.emoticons_send_btn, "评论成功！");
		assertEquals(4, ReplacementServer.get("comments", 3).getIntValue("postId"));
		// Commenting on this post starts no other screen.
		assertNull(nextStarted());
	}

	@Test
	public void photoCommentIsUploadedFirst() {
		seed(SEED);
		loginAs(1);
		CircleDetailActivity detail = post();
		ListView list = list(detail);
		detail.findViewById(R.id.emoticons_pic_btn).performClick();
		pickPhoto(detail);

		detail.findViewById(R.id.emoticons_send_btn).performClick();
		waitFor(() -> count(list) == 3);
		JSONObject comment = ReplacementServer.get("comments", 3);
		// A photo-only comment has no title.
		assertNull(comment.getString("title"));
		// Sent as JPEG data (Images.Bitmap2BytesWithQuality).
		byte[] stored = ReplacementServer.file(comment.getString("picUrl"));
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(stored, 2));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.photo_iv).getVisibility());
		// The new row shows the photo and hides the text view.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.comment_tv).getVisibility());

		// The next comment, text only, leaves the photo behind.
		((EditText) detail.findViewById(R.id.emoticons_edit)).setText("好题");
		detail.findViewById(R.id.emoticons_send_btn).performClick();
		waitFor(() -> count(list) == 4);
		// The photo picked earlier is not reused, so the text comment has no picUrl.
		assertNull(ReplacementServer.get("comments", 4).get("picUrl"));
	}
}
