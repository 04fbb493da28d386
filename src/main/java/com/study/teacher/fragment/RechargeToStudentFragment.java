/*
 * Lets the logged-in teacher transfer coins to a student. The amount field is pre-filled with the
 * teacher's whole balance. The student id field is pre-filled from the intent. Confirm parses both
 * fields as integers and sends the teacher's id and password with them to the transfer call, then
 * toasts the result.
 */
package com.study.teacher.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.earn.teacher.R;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.tools.ToolUtil;
import com.study.teacher.modelmanage.UserModelManage;
import com.pelbeza.commons.base.AndFragment;

import org.json.JSONObject;

public class RechargeToStudentFragment extends AndFragment implements View.OnClickListener {
	/**
	 * Student id from the intent; 0 means none was passed, and the field is left for manual entry.
	 */
	private int StudentId;

	@Override
	public void onRefreshUI() {
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		StudentId = getActivity().getIntent().getIntExtra("studentId", 0);
		aq.id(R.id.left_gold_tv).text(UserModelManage.getInstance().getTeacher().getGold() + "学币");
		((EditText) view.findViewById(R.id.gold_et)).setText(UserModelManage.getInstance().getTeacher().getGold() + "");

		if (StudentId != 0) {
			((EditText) view.findViewById(R.id.student_id_et)).setText(StudentId + "");
		}

		aq.id(R.id.confirm_btn).clicked(this);
	}

	@Override
	protected int contentView() {
		return R.layout.fragment_recharge_to_student;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			int gold = 0, studentId = 0;
			try {
				// Empty or non-integer input throws, shows the toast and breaks out of the switch
				// before any request is sent.
				gold = Integer.parseInt(aq.id(R.id.gold_et).getText() + "");
				studentId = Integer.parseInt(aq.id(R.id.student_id_et).getText() + "");
			} catch (Exception e) {
				showToastShort("输入不合法，请输入整数学币或学生ID");
				break;
			}

			TeacherApi.goldTransform(aq, new ResultCallback() {

				@Override
				protected void onResultSuccess(JSONObject json) {
					showToastShort("提取成功");
				}

				@Override
				protected void onResultFailed(JSONObject json) {
					// On failure, the message taken from the response JSON is shown.
					showToastShort(ToolUtil.getMsg(json));
				}
			}, UserModelManage.getInstance().getTeacher().getId(), UserModelManage.getInstance().getTeacher().getPassword(), gold, studentId);

			break;
		default:
			break;
		}
	}
}
