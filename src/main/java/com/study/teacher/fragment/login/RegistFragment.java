/*
 * Collects a nickname, email and password, checks the email format and a minimum password length
 * of six characters, then sends the three values to TeacherApi.register while a progress dialog is
 * shown. On a successful reply that parses into a Teacher, it stores the teacher through
 * UserModelManage, marks the application as logged in, opens RegistActivity for first-time
 * registrants and finishes the host activity. Failures appear as toasts, and onComplete closes the
 * dialog.
 */
package com.study.teacher.fragment.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.Teacher;
import com.study.library.tools.ToolUtil;
import com.study.library.tools.ValidateUtils;
import com.study.teacher.TeacherApplication;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.RegistActivity;
import com.pelbeza.commons.base.AndFragment;

import org.json.JSONObject;

public class RegistFragment extends AndFragment implements View.OnClickListener {

	private EditText nickName;
	private EditText email;
	private EditText password;
	

	private ProgressDialog myDialog;

	private Teacher teacher;

	@Override
	protected int contentView() {
		return R.layout.fragment_registe;
	}

	@Override
	public void onRefreshUI() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The three inputs are looked up once here and read only when the register button is
		// pressed, so fragment_registe must contain these ids.
		nickName = aq.id(R.id.nick_et).getEditText();
		email = aq.id(R.id.email_et).getEditText();
		password = aq.id(R.id.password_et).getEditText();
		
		aq.id(R.id.regist_button).getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure and run email first, then length, so a valid
				// email with password "12345" (5 characters) is rejected while "123456" passes;
				// appending an empty string turns the Editable into a String.
				if (!ValidateUtils.isEmail(email.getText() + "")) {
					Toast.makeText(getActivity(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				} else if (password.getText().toString().length() < 6) {
					Toast.makeText(getActivity(), "密码输入少于6位", Toast.LENGTH_SHORT).show();
				} else {
					// Kept in a field so the null-teacher branch and onComplete can both dismiss
					// the same dialog.
					myDialog = ProgressDialog.show(getActivity(), "提示", "正在注册");
					TeacherApi.register(aq.progress(getActivity()), new ResultCallback() {
						@Override
						protected void onResultSuccess(JSONObject json) {
							// A null bean means the reply could not be read as a Teacher; that
							// case is handled here as a failed registration with its own toast.
							teacher = dataAsBean(json, Teacher.class);
							if (teacher != null) {
								UserModelManage.getInstance().saveTeacherJsonInfo(teacher);
								((TeacherApplication) getActivity().getApplication()).login();
								if (teacher.isFirstRegist()) {
									startActivityClass(RegistActivity.class);
								}
								getActivity().finish();
							} else {
								myDialog.dismiss();
								Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						protected void onNetError(String url, AjaxStatus status) {
							showToastShort(R.string.network_error);
							super.onNetError(url, status);
						}

						@Override
						protected void onResultFailed(JSONObject json) {
							showToastShort(ToolUtil.getMsg(json));
						}
						
						@Override
						protected void onComplete(String url, JSONObject json) {
							if (null != myDialog) {
								myDialog.dismiss();
							}
						}
						
					}, nickName.getText() + "", email.getText() + "", password.getText() + "");
				}

			}
		});
	}
}
