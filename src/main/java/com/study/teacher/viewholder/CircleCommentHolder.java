/*
 * Fills one circle comment row and handles taps on its avatar, photo and text. update builds a
 * single Html.ImageGetter on first use that turns emoticon image names in the comment HTML into
 * drawables from EmotionManager, then sets the name, avatar, level, floor, host badge, time, text
 * and photo. onClick opens the commenter's profile with that person as JSON, opens the scaled
 * photo, or forwards a tap on the text to the enclosing ListView as an item click.
 */
package com.study.teacher.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.earn.teacher.R;
import com.study.library.dialog.ScaleImageDialog;
import com.study.library.emoticons.EmotionManager;
import com.study.library.model.CircleComment;
import com.study.library.tools.TimeConversion;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;
import com.study.teacher.ui.personalcenter.OtherTeacherMainActivity;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.base.AndAdapter;

import java.util.StringTokenizer;

/**
 * 圈子评论viewHolder
 */
public class CircleCommentHolder extends AndAdapter.ViewHolder<CircleComment> {

	/**
	 * Made on the first update and kept for every later row this holder binds.
	 */
	private Html.ImageGetter imageGetter;

	/**
	 * Binds one comment into a recycled row, so every optional view is set both ways.
	 */
	@Override
	public void update(CircleComment item, final AndQuery aq) {
		if (imageGetter == null) {
			imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					// "3.png" is emoticons[2], as in MessageHolder; any other name gets no drawable.
					StringTokenizer st = new StringTokenizer(source, ".");
					try {
						// A non-numeric name throws NumberFormatException and a number past the
						// table throws ArrayIndexOutOfBoundsException; both are RuntimeExceptions,
						// so the catch turns them into a null drawable.
						Drawable d = new BitmapDrawable(aq.getContext()
								.getResources(), EmotionManager.getInstance(
								aq.getContext()).emoticons[Integer
								.parseInt(st.nextToken()) - 1]);
						// Drawn at 1.2 times the bitmap's size: a 40 by 40 emoticon is bounded to
						// 48 by 48.
						d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 1.2),
								(int) (d.getIntrinsicHeight() * 1.2));
						return d;
					} catch (RuntimeException e) {
						return null;
					}
				}
			};
		}

		aq.id(R.id.user_name_tv).text(item.getName());
		// A student comment gets an avatar and a level line such as its level name plus " Lv3";
		// otherwise the level line is hidden and a teacher's avatar is used when there is one.
		if (item.getStudent() != null) {
			aq.id(R.id.avatar_iv).image(item.getStudent().getSmallAvatar(), true, true);
			aq.id(R.id.level_tv).visible();
			aq.id(R.id.level_tv).text(item.getStudent().getLevelName(aq.getContext()) + " Lv" + item.getStudent().getLevel());
		} else {
			if (item.getTeacher() != null) {
				aq.id(R.id.avatar_iv).image(item.getTeacher().getSmallAvatar(), true, true);
			}
			aq.id(R.id.level_tv).gone();
		}
		// The floor number with the 楼 suffix, so floor 5 reads "5楼".
		aq.id(R.id.floor_tv).text(item.getFloor() + "楼");
		if (item.getIsHost()) {
			aq.id(R.id.host_tv).visible();
		} else {
			aq.id(R.id.host_tv).gone();
		}
		aq.id(R.id.time_tv).text(TimeConversion.TimeToNowListShow(item.getCreatedTime()));

		if (TextUtils.isEmpty(item.getTitle())) {
			aq.id(R.id.comment_tv).gone();
		} else {
			aq.id(R.id.comment_tv).visible();
			// The title is parsed as HTML, with its img tags resolved through imageGetter.
			aq.id(R.id.comment_tv).text(Html.fromHtml(item.getTitle(), imageGetter, null));
		}
		if (!TextUtils.isEmpty(item.getSmallPicUrl())) {
			aq.id(R.id.photo_iv).visible();
			aq.id(R.id.photo_iv).image(item.getSmallPicUrl(), true, true);
		} else {
			aq.id(R.id.photo_iv).gone();
		}
	}

	@Override
	public void onClick(int resId, Activity activity, CircleComment item, AndQuery aq) {
		switch (resId) {
		case R.id.avatar_iv:
			// The student is checked first, so a comment with both opens the student's page; with
			// neither, the tap does nothing.
			if (item.getStudent() != null) {
				Intent intent = new Intent(activity, OtherStudentMainActivity.class);
				intent.putExtra("intent_student", JSON.toJSONString(item.getStudent()));
				activity.startActivity(intent);
			} else if (item.getTeacher() != null) {
				Intent intent = new Intent(activity, OtherTeacherMainActivity.class);
				intent.putExtra("intent_teacher", JSON.toJSONString(item.getTeacher()));
				activity.startActivity(intent);
			}
			break;
		case R.id.photo_iv:
			// Passes both the small and the full picture URLs to the dialog.
			new ScaleImageDialog(activity).show(item.getSmallPicUrl(), item.getPicUrl(), aq);
			break;
		case R.id.comment_tv:
			// The text takes the row's click, so the reply is started as the row click would:
			// the list's item listener turns the position into the comment to answer.
			View commentView = aq.id(R.id.comment_tv).getView();
			ViewParent parent = commentView.getParent();
			// The row must sit inside a ListView; the loop stops at the first one up the parent
			// chain.
			while (!(parent instanceof ListView)) {
				parent = parent.getParent();
			}
			ListView listView = (ListView) parent;
			int position = listView.getPositionForView(commentView);
			// The list's own id for that position is passed, so its listener gets the same
			// arguments as for a tap on the row.
			listView.performItemClick(commentView, position, listView.getItemIdAtPosition(position));
			break;
		default:
			break;
		}
	}
}
