/*
 * Shows a withdrawal form for one of two balances, coins or money, chosen by the hosting
 * activity's "type" intent extra. The logged-in teacher's cached record supplies the balance;
 * without it, the form is not wired up. A text watcher turns the entered figure into changeNum.
 * The confirm button checks it, along with the account number and name, then submits a withdrawal.
 * On success it subtracts changeNum from the matching cached balance and saves the teacher. A
 * failure that requires certification reveals a button leading to certificate upload.
 */
package com.study.teacher.fragment.personalcenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.earn.teacher.R;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.Teacher;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.personalcenter.CertificateUploadActivity;
import com.pelbeza.commons.base.AndFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalFragment extends AndFragment implements View.OnClickListener{
	private EditText changeGoldNum;
	/**
	 * The amount submitted, in coins for coin withdrawals or in offerMoney units (yuan × 10) for
	 * money withdrawals; it is 0 after invalid input.
	 */
	private int changeNum;
	/**
	 * Yuan per coin, used only for the preview. It stays 0 until the rate request succeeds.
	 */
	private float changeRate;
	public static final int GOLD_WITHDRAWAL = 0;
	public static final int MONEY_WITHDRAWAL = 1;
	private int type;
	private Teacher teacher;
	
	@Override
	public void onRefreshUI() {
	}

	@Override
	protected int contentView() {
		return R.layout.fragment_withdrawal;
	}
	
	@Override
	public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		teacher = UserModelManage.getInstance().getTeacher();
		// Hidden until a withdrawal fails with the certification result code.
		aq.id(R.id.certificate_btn).gone();
		type = getActivity().getIntent().getIntExtra("type", GOLD_WITHDRAWAL);
		if(teacher != null){
			changeGoldNum = (EditText) view.findViewById(R.id.withdrawal_et);
			
			if( type== MONEY_WITHDRAWAL){
				// offerMoney is shown divided by 10 as yuan, matching the ×10 applied to typed
				// amounts below.
				aq.id(R.id.withdrawal_left_gold_tv).text("可提现:" + teacher.getOfferMoney()/10 + " 元");
				aq.id(R.id.withdrawal_money_tv).visibility(View.GONE);
				// Money mode needs no rate, so the form appears at once. In coin mode it stays
				// hidden until the rate arrives.
				aq.id(R.id.withdrawal_progressbar).visibility(View.GONE);
				aq.id(R.id.withdrawal_fl).visibility(View.VISIBLE);
				changeGoldNum.setHint("提现金额");
			}else{
				aq.id(R.id.withdrawal_left_gold_tv).text("剩余学币数量:" + teacher.getGold());
				TeacherApi.getGoldToQuestionRate(aq, new ResultCallback() {
					
					protected void onComplete(String url, JSONObject object) {
						super.onComplete(url, object);
						
					}
					
					@Override
					protected void onResultSuccess(JSONObject json) {
						aq.id(R.id.withdrawal_progressbar).visibility(View.GONE);
						aq.id(R.id.withdrawal_fl).visibility(View.VISIBLE);
						try {
							// If "data" is missing or not numeric, the rate falls back to 0.1.
							changeRate = (float) json.getDouble("data");
						} catch (JSONException e) {
							changeRate =  0.1f;
							e.printStackTrace();
						}
						
					}
				});
			}
			
			changeGoldNum.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					try{
						if(type == GOLD_WITHDRAWAL){
							
							changeNum = Integer.parseInt(s.toString());
							// For example, a rate of 0.5 and 20 typed previews "可兑换10.0元".
							aq.id(R.id.withdrawal_money_tv).text("可兑换" + changeNum * changeRate + "元");
						}else{
							// Typing 12 gives changeNum 120, in the same units as offerMoney,
							// which is what is later deducted.
							changeNum = Integer.parseInt(s.toString()) * 10;
						}
					}catch(Exception e){
						// Clearing the field also lands here; changeNum goes back to 0, so no
						// earlier amount is submitted.
						changeNum = 0;
						showToastShort("输入不合法");
					}
				}
			});
			// The confirm listener is set only when a teacher is loaded, while the certificate
			// button is always wired.
			aq.id(R.id.withdrawal_ok).clicked(this);
		}
		aq.id(R.id.certificate_btn).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.certificate_btn:
			startActivityClass(CertificateUploadActivity.class);
			break;
		case R.id.withdrawal_ok:
			// This rejects the 0 left by cleared or invalid input, and negatives such as "-5",
			// which parseInt accepts.
			if (changeNum <= 0) {
				showToastShort("输入不合法");
				break;
			}
			// Appending "" turns the field text into a String; the bank number and name must both
			// be non-empty.
			if(!TextUtils.isEmpty(aq.id(R.id.withdrawal_bank_number_et).getText()+"") 
					&& !TextUtils.isEmpty(aq.id(R.id.withdrawal_name_et).getText()+"")){
				TeacherApi.withdrawal(aq, new ResultCallback (){
					
					@Override
					protected void onResultFailed(JSONObject json) {
						showToastShort(getMsgFromData(json));
						// Only this result code reveals the certificate button hidden in
						// onViewCreated.
						if(getResultFromData(json).equals("WITHDRAWAL_TEACHER_MUST_BE_CERTIFICATE")){
							aq.id(R.id.certificate_btn).visible();
						}
					}
					
					@Override
					protected void onResultSuccess(JSONObject json) {
						showToastLong("您的提现申请提交成功，" +
								"我们会在五个工作日内为您审核提现，请保持手机畅通。");
						getActivity().finish();
						if(teacher != null){
							// The submitted changeNum is taken off the cached balance it was
							// withdrawn from (money or gold) locally and saved, without reloading
							// from the server.
							if (type == MONEY_WITHDRAWAL) {
								teacher.setOfferMoney(teacher.getOfferMoney() - changeNum);
							} else {
								int gold = teacher.getGold() - changeNum;
								teacher.setGold(gold);
							}
							UserModelManage.getInstance().saveTeacherJsonInfo(teacher);
							
						}
					}

				}, teacher.getId(), teacher.getPassword(), aq.id(R.id.withdrawal_bank_number_et).getText()+"", changeNum, aq.id(R.id.withdrawal_name_et).getText() + "", type );
			}else{
				// Missing account number or name.
				showToastLong("请输入完整账号或姓名");
			}
			break;
		}
	}
}
