/*
 * Binds one question row in the shared list. It shows the asker's avatar and name, relative time,
 * reward, grade and subject, an optional thumbnail and an optional description. When the asker has
 * no small avatar, the placeholder head_bg image from the cache is used. Grade and subject are
 * read with no null check, so both must be set on every question bound here. Clicks behave as in
 * the personal list: the avatar opens the profile with the student passed as JSON, and the photo
 * opens the zoom dialog.
 */
package com.study.teacher.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.earn.teacher.R;
import com.study.library.dialog.ScaleImageDialog;
import com.study.library.model.Question;
import com.study.library.tools.TimeConversion;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.base.AndAdapter;

/**
 * 问题viewHolder
 */
public class QuestionHolder extends AndAdapter.ViewHolder<Question> {

	@Override
	public void update(Question item, AndQuery aq) {
		if (!TextUtils.isEmpty(item.getStudent().getSmallAvatar())) {
			aq.id(R.id.avatar_iv).image(item.getStudent().getSmallAvatar(), true, true);
		}else {
			// Falls back to the cached head_bg drawable, so an avatar without a URL still replaces
			// any earlier picture.
			aq.id(R.id.avatar_iv).image(aq.getCachedImage(R.drawable.head_bg));
		}
		// An empty name clears the previous row's name.
		if (!TextUtils.isEmpty(item.getStudent().getName())) {
			aq.id(R.id.name_tv).text(item.getStudent().getName());
		}else {
			aq.id(R.id.name_tv).text("");
		}
		if (!TextUtils.isEmpty(""+item.getCreatedTime())) {
			aq.id(R.id.cost_time_tv).text(TimeConversion.TimeToNowListShow(item.getCreatedTime()));
		}
		
		if (!TextUtils.isEmpty(""+item.getGold())) {
			// Same format as the personal list, so a gold of 5 reads "悬赏5学币".
			aq.id(R.id.gold_tv).text("悬赏"+item.getGold()+"学币");
		}
		
		// Reads getGrade and getSubject directly, so a question without a grade or subject throws
		// NullPointerException here.
		aq.id(R.id.grade_subject_tv).text(aq.getResources().getText(item.getGrade().getNameRes())+" "+aq.getResources().getText(item.getSubject().getNameRes()));
		
		// The full picture URL decides visibility, but the thumbnail is loaded from the small URL.
		if (!TextUtils.isEmpty(item.getPicUrl())) {
			aq.id(R.id.photo_tv).visibility(View.VISIBLE);
			aq.id(R.id.photo_tv).image(item.getSmallPicUrl(), true, true,0 ,R.drawable.load_image_fail);
		}else {
			aq.id(R.id.photo_tv).visibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(item.getTitle())) {
			aq.id(R.id.desc_tv).visibility(View.VISIBLE);
			aq.id(R.id.desc_tv).text(item.getTitle());
		}else {
			aq.id(R.id.desc_tv).visibility(View.GONE);
		}
		
	}


	@Override
	public void onClick(int resId, Activity activity, Question question, AndQuery aq) {
		switch (resId) {
		case R.id.avatar_iv:
			Intent intent = new Intent(activity,OtherStudentMainActivity.class);
			intent.putExtra("intent_student", JSON.toJSONString(question.getStudent()));
			activity.startActivity(intent);
			break;
		case R.id.photo_tv:
			if (question != null) {
				// The dialog receives both URLs, small first and full second.
				new ScaleImageDialog(activity).show(question.getSmallPicUrl(), question.getPicUrl(), aq);
			}
			break;
		default:
			break;
		}
	}
}
