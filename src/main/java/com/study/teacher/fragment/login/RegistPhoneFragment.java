/*
 * First step of phone registration: the user enters a phone number, requests an SMS code, then
 * submits the number and code for server validation. A java.util.Timer counts down from 100 once a
 * second, keeping the send button disabled and showing the remaining count until it reaches zero
 * or the send request fails. When validation succeeds, the number and code go to the host
 * activity, but only if that activity implements OnNextStepListener, captured in onAttach.
 */
package com.study.teacher.fragment.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.tools.ToolUtil;
import com.pelbeza.commons.base.AndFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegistPhoneFragment extends AndFragment implements View.OnClickListener {

	/**
	 * Stays null when the host activity does not implement the interface, and then a successful
	 * validation does nothing.
	 */
	OnNextStepListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnNextStepListener) {
			mListener = (OnNextStepListener) activity;
		}
	}

	@Override
	public void onRefreshUI() {
	}

	@Override
	protected int contentView() {
		return R.layout.fragment_register_phone;
	}

	private Button validateBtn;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		validateBtn = aq.id(R.id.validate_btn).getButton();
		validateBtn.setOnClickListener(this);
		aq.id(R.id.next_btn).clicked(this);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Countdown length in ticks; with the one-second period used below this is 100 seconds before
	 * another code can be requested.
	 */
	private final int TIME_LEFT_LONG = 100;

	private int timeLeft = TIME_LEFT_LONG;

	private Timer timerLeft;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.validate_btn:// 发送验证码
			// 判断是否连网
			if (!ToolUtil.isConnectToNetwork(getActivity())) {
				showToastShort(R.string.no_net);
			} else {
				// Trimmed before the checks, so surrounding spaces do not count toward the
				// 11-character rule; only the length is tested, not whether the characters are
				// digits.
				String phoneNumber = aq.id(R.id.phoneNum_et).getText().toString().trim();
				if (TextUtils.isEmpty(phoneNumber)) {
					showToastShort("手机号码为空");
				} else if (phoneNumber.length() != 11) {
					showToastShort("电话号码必须为11位!");
				} else {
					showToastLong("已发送验证码");
					sendSms(phoneNumber);
					validateBtn.setEnabled(false);
					timerLeft = new Timer();
					timeLeft = TIME_LEFT_LONG;
					// Delay 0 and period 1000 ms, so the first tick runs at once and the button
					// shows 99 straight away; the timer thread only posts work to the UI thread,
					// where timeLeft is changed, and cancels itself when the fragment has no
					// activity.
					timerLeft.schedule(new TimerTask() {
						@Override
						public void run() {
							if (getActivity() == null) {
								if (null != timerLeft) {
									timerLeft.cancel();
								}
							} else {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										timeLeft--;
										if (timeLeft > 0) {
											validateBtn.setText("已发送验证码(" + timeLeft + ")");
										} else {
											validateBtn.setEnabled(true);
											validateBtn.setText("重新获取验证码");
											timerLeft.cancel();
										}
									}
								});
							}
						}
					}, 0, 1000);
				}
			}
			break;
		case R.id.next_btn:// 注册页面下一步
			// The server decides whether the code matches the number; on success the fields are
			// read again, so the listener receives whatever they hold when the reply arrives.
			TeacherApi.validCode(aq, new ResultCallback() {
				@Override
				protected void onNetError(String url, AjaxStatus status) {
					super.onNetError(url, status);
					showToastShort(R.string.network_error);
				}
				
				@Override
				protected void onResultSuccess(JSONObject json) {
					if (null != mListener) {
						mListener.OnNextStepClicked(aq.id(R.id.phoneNum_et).getText() + "",  aq.id(R.id.vilidateNum_et).getText()+"");
					}
				}
				@Override
				protected void onResultFailed(JSONObject json) {
					showToastShort(ToolUtil.getMsg(json));
				}
			}, aq.id(R.id.vilidateNum_et).getText().toString(), aq.id(R.id.phoneNum_et).getText().toString());
			break;
		}
	}

	private void sendSms(String phoneNumber) {
		TeacherApi.sendSms(aq, new ResultCallback() {
			@Override
			protected void onNetError(String url, AjaxStatus status) {
				super.onNetError(url, status);
				showToastShort(R.string.network_error);
			}

			@Override
			protected void onResultSuccess(JSONObject json) {

			}

			@Override
			protected void onResultFailed(JSONObject json) {
				// Resets the countdown and button so the user can ask for a new code at once.
				showToastShort(ToolUtil.getMsg(json));
				validateBtn.setEnabled(true);
				validateBtn.setText("重新获取验证码");
				timerLeft.cancel();
			}
		}, phoneNumber);
	}

	public interface OnNextStepListener {
		public void OnNextStepClicked(String phoneNumber, String validateCode);
	}
}
