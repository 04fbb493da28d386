/*
 * Binds one post row from a Post: author name, avatar, level label, optional title and photo,
 * relative time, like and comment counts, the like-state icon and a pinned badge. Every optional
 * view is set in both branches, shown or hidden, so nothing from an earlier bind of the same view
 * stays visible. A photo click opens a zoom dialog. An avatar click opens the student's profile,
 * passing the student as JSON.
 */
package com.study.teacher.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;

import com.alibaba.fastjson.JSON;
import com.earn.teacher.R;
import com.study.library.dialog.ScaleImageDialog;
import com.study.library.model.Post;
import com.study.library.tools.TimeConversion;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.base.AndAdapter;

/**
 * 圈子viewHolder
 */
public class CircleHolder extends AndAdapter.ViewHolder<Post> {

	@Override
	public void update(Post item, AndQuery aq) {
		
		aq.id(R.id.user_name_tv).text(item.getStudent().getName());
		aq.id(R.id.avatar_iv).image(item.getStudent().getAvatar(), true, true);
		// The level label is the localized level name followed by " Lv" and the number, so level 3
		// ends in " Lv3".
		aq.id(R.id.level_tv).text(item.getStudent().getLevelName(aq.getContext())+ " Lv"+item.getStudent().getLevel());
		if (TextUtils.isEmpty(item.getTitle())) {
			aq.id(R.id.title).gone();
		}else {
			aq.id(R.id.title).visible();
			aq.id(R.id.title).text(item.getTitle());
		}
		if (!TextUtils.isEmpty(item.getSmallPicUrl())) {
			aq.id(R.id.photo_iv).visible();
			aq.id(R.id.photo_iv).image(item.getSmallPicUrl(), true, true);
		}else {
			aq.id(R.id.photo_iv).gone();
		}
		aq.id(R.id.time_tv).text(TimeConversion.TimeToNowListShow(item.getCreatedTime()));
		// Concatenating with an empty string turns the numeric counts into text before they are
		// set.
		aq.id(R.id.praise_tv).text(""+item.getTotalZans());
		aq.id(R.id.comments_tv).text(""+item.getTotalComments());
		// Picks the pressed or plain praise drawable, placed left of the count, from getIsZan.
		if (item.getIsZan()) {
			aq.id(R.id.praise_tv).getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_pressed, 0, 0, 0);
		}else {
			aq.id(R.id.praise_tv).getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise, 0, 0, 0);
		}
		// A pinned post gets its whole badge style here: no background, the text "置顶" at 14sp, the
		// hot icon on the left and the dark text color.
		if (item.getIsStick()) {
			aq.id(R.id.stick_tv).getTextView().setBackgroundDrawable(null);
			aq.id(R.id.stick_tv).getTextView().setText("置顶");
			aq.id(R.id.stick_tv).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			aq.id(R.id.stick_tv).getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_type_hot_pressed, 0, 0, 0);
			aq.id(R.id.stick_tv).getTextView().setTextColor(aq.getResources().getColor(R.color.tv_dark));
			aq.id(R.id.stick_tv).visible();
		}else {
			aq.id(R.id.stick_tv).gone();
		}
	}


	@Override
	public void onClick(int resId, Activity activity, Post item, AndQuery aq) {
		switch (resId) {
		case R.id.photo_iv:
			// The dialog receives both the small and the full picture URL.
			new ScaleImageDialog(activity).show(item.getSmallPicUrl(), item.getPicUrl(), aq);
			break;
			
		case R.id.avatar_iv:
			Intent intent = new Intent(activity, OtherStudentMainActivity.class);
			// The profile screen receives the whole student object as a JSON string under
			// "intent_student".
			intent.putExtra("intent_student", JSON.toJSONString(item.getStudent()));
			activity.startActivity(intent);
			break;

		default:
			break;
		}
	}
}
