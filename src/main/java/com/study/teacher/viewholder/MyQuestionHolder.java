/*
 * Binds one row of the user's own questions. It shows relative time, an optional description, the
 * reward in coins, grade and subject names, and an optional thumbnail. Optional views are shown or
 * hidden, and the grade/subject text is cleared in both branches, so no earlier content remains.
 * An avatar click opens the asker's profile with the student passed as JSON under
 * "intent_student". A photo click opens a zoom dialog with the small and full picture URLs.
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
 * 我提的问题viewHolder
 */
public class MyQuestionHolder extends AndAdapter.ViewHolder<Question> {

	@Override
	public void update(Question item, AndQuery aq) {
		
		if (!TextUtils.isEmpty(""+item.getCreatedTime())) {
			aq.id(R.id.question_time_tv).text(TimeConversion.TimeToNowListShow(item.getCreatedTime()));
		}
		
		if (!TextUtils.isEmpty(item.getTitle())) {
			aq.id(R.id.desc_tv).visibility(View.VISIBLE);
			aq.id(R.id.desc_tv).text(item.getTitle());
		}else {
			aq.id(R.id.desc_tv).visibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(""+item.getGold())) {
			// The reward reads as a fixed prefix, the amount, then a unit, so a gold of 20 gives
			// "悬赏20学币".
			aq.id(R.id.question_gold_tv).text("悬赏"+item.getGold()+"学币");
		}
		
		// Grade and subject are shown only when both exist; otherwise the text is cleared.
		if (item.getGrade() != null && item.getSubject() != null) {
			// Both names come from string resources and are joined by a single space.
			aq.id(R.id.grade_subject_tv).text(aq.getResources().getText(item.getGrade().getNameRes())+" "+aq.getResources().getText(item.getSubject().getNameRes()));
		}else {
			aq.id(R.id.grade_subject_tv).text("");
		}
		
		// Visibility depends on the full picture URL, while the thumbnail loads from the small
		// URL.
		if (!TextUtils.isEmpty(item.getPicUrl())) {
			aq.id(R.id.photo_tv).visibility(View.VISIBLE);
			aq.id(R.id.photo_tv).image(item.getSmallPicUrl(), true, true,0 ,R.drawable.load_image_fail);
		}else {
			aq.id(R.id.photo_tv).visibility(View.GONE);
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
				new ScaleImageDialog(activity).show(question.getSmallPicUrl(), question.getPicUrl(), aq);
			}
			break;
		default:
			break;
		}
	}
}
