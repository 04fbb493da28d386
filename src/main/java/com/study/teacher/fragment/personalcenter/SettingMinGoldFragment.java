/*
 * Lets a teacher set the minimum number of coins required for each school level. When the activity
 * is created, it reads a cached JSON list of Limit entries from shared preferences and fills three
 * input fields: primary, junior and senior. Tapping the menu's confirm button parses and checks
 * those fields, then expands them into seven per-grade limits. It sends them with the logged-in
 * teacher's id and password, showing a progress dialog until the request completes. On success it
 * closes the activity, caches the JSON that was sent and shows a toast.
 */
package com.study.teacher.fragment.personalcenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.TeacherApi_1_2;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.Grade;
import com.study.library.model.Limit;
import com.study.library.tools.SharedPreferencesUtil;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.modelmanage.UserModelManage;
import com.pelbeza.commons.base.AndFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingMinGoldFragment extends AndFragment {

	private ProgressDialog mProgressDialog;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		setTitle("设置学币");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// An empty or missing cache skips prefilling, so the fields keep their layout defaults.
		String limits = SharedPreferencesUtil.getInstance(getActivity()).getString(TeacherStaticValues.SETTING_INFO_NEW);
		if(!TextUtils.isEmpty(limits)){
			List<Limit> limitsList = null;
			try{
				// A parse failure is swallowed, leaving limitsList null, so no field is filled.
				limitsList = JSON.parseArray(limits, Limit.class);
			}catch(Exception e){
			}
			if(limitsList != null && limitsList.size() > 0){
				for(Limit l : limitsList){
					// Only these three grades map to fields, so the other junior and senior
					// entries are read and ignored. A list saved by this screen holds seven
					// entries, but only three of them fill fields.
					switch(l.getGrade()){
					case PRIMARY_SCHOOL:
						aq.id(R.id.min_gold_et1).text("" + l.getMinGold());
						break;
					case JUNIOR_HIGH_SCHOOL_1:
						aq.id(R.id.min_gold_et2).text(""+l.getMinGold());
						break;
					case SENIOR_MIDDLE_SCHOOL_1:
						aq.id(R.id.min_gold_et3).text(""+l.getMinGold());
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void onRefreshUI() {
		
	}
	
	@Override
	protected int contentView() {
		return R.layout.fragment_setting_min_gold; 
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.blue_button, menu);
		RelativeLayout menuRl = (RelativeLayout) menu.findItem(
				R.id.sure_btn).getActionView();
		menuRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					// Empty or non-numeric text makes parseInt throw, and the catch below shows
					// the same toast as an out-of-range value.
					int xiaoxue = Integer.parseInt(aq.id(R.id.min_gold_et1).getText().toString());
					int chuzhong = Integer.parseInt(aq.id(R.id.min_gold_et2).getText().toString());
					int gaozhong = Integer.parseInt(aq.id(R.id.min_gold_et3).getText().toString());
					if(isNumberVaild(xiaoxue) && isNumberVaild(chuzhong)&& isNumberVaild(gaozhong)){
						// One junior value covers all three junior grades, and one senior value
						// covers all three senior grades. For example, inputs 5, 10 and 20 give
						// primary 5, junior 1–3 at 10 and senior 1–3 at 20.
						List<Limit> limitsList = new ArrayList<>();
						limitsList.add(new Limit(Grade.PRIMARY_SCHOOL, xiaoxue));
						limitsList.add(new Limit(Grade.JUNIOR_HIGH_SCHOOL_1, chuzhong));
						limitsList.add(new Limit(Grade.JUNIOR_HIGH_SCHOOL_2, chuzhong));
						limitsList.add(new Limit(Grade.JUNIOR_HIGH_SCHOOL_3, chuzhong));
						limitsList.add(new Limit(Grade.SENIOR_MIDDLE_SCHOOL_1, gaozhong));
						limitsList.add(new Limit(Grade.SENIOR_MIDDLE_SCHOOL_2, gaozhong));
						limitsList.add(new Limit(Grade.SENIOR_MIDDLE_SCHOOL_3, gaozhong));
						
						// Held in a final local so the callback caches exactly the string that was
						// sent.
						final String limits = JSON.toJSONString(limitsList);
						
						// Kept in a field so the onComplete callback can dismiss it.
						mProgressDialog = ProgressDialog.show(getActivity(), "提示", "正在设置...");
						TeacherApi_1_2.setMinGoldForGrades(aq, new ResultCallback() {
							
							protected void onNetError(String url, AjaxStatus status) {
								super.onNetError(url, status);
								SettingMinGoldFragment.this.showToastShort(R.string.network_error);
							}
							
							protected void onComplete(String url,
									JSONObject object) {
								mProgressDialog.dismiss();
							}
							
							@Override
							protected void onResultSuccess(JSONObject json) {
								getActivity().finish();
								// The cache is written only after the server reports success, so
								// the next visit prefills the accepted values.
								SharedPreferencesUtil.getInstance(getActivity()).saveString(TeacherStaticValues.SETTING_INFO_NEW, limits);
								SettingMinGoldFragment.this.showToastLong("编辑成功");
							}
						}, UserModelManage.getInstance().getTeacher().getId(),
						UserModelManage.getInstance().getTeacher().getPassword(), limits);
						
					}else{
						showToastShort("请输入0~100之间的整数");
					}
				}catch(Exception e){
					showToastShort("请输入0~100之间的整数");
				}
				
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	private boolean isNumberVaild(int num){
		// The range is inclusive: 0 and 100 pass, while -1 and 101 fail.
		if(num >= 0 && num <= 100){
			return true;
		}else{
			return false;
		}
	}
	
}
