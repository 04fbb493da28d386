/*
 * Adds actions on the teacher's own answer to the question detail screen. onCreate takes the
 * answer from the "question" extra and writes its id into the activity intent before the base
 * class loads. The host builds the menu through onCreateOptionsMenu. A follow-up answer moves from
 * showAdditionalDialog through the gallery result in onActivityResult to commitAdditional and
 * postReal, sharing the inherited uploadBitmap, picUrl, isUploadImging and shallCommit with the
 * upload code; a successful post rebuilds the view. A granted judgement request updates the cached
 * answer and rebuilds the menu.
 */
package com.study.teacher.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.earn.teacher.R;
import com.study.library.api.TeacherApi;
import com.study.library.api.TeacherApi_1_2;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.Answer;
import com.study.library.model.AnswerStatus;
import com.study.library.model.Question;
import com.study.library.model.Teacher;
import com.study.library.tools.EditImageUtil;
import com.study.library.tools.ToolUtil;
import com.study.teacher.modelmanage.UserModelManage;
import com.pelbeza.commons.tools.BitmapUtil;

import org.json.JSONObject;

/**
 * One of my answered questions, shown by QuestionDetailFragment. The host activity hands its
 * options menu here: 追答 publishes a follow-up answer, 申请仲裁 asks for a judgement while the
 * answer is disputed.
 */
public class QuestionDetailOfMyFragment extends QuestionDetailFragment {
	/** My answer, from the "question" extra; without one there is no menu. */
	private Answer answer;
	/**
	 * The dialog view from the latest showAdditionalDialog; onActivityResult puts the picked photo
	 * into it, and commitAdditional reads the text from it.
	 */
	private View additionalView;
	/**
	 * Read when 发送 is pressed, so postReal sends that text even if it runs after an upload.
	 */
	private String additionalTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		Question question = JSON.parseObject(intent.getStringExtra("question"), Question.class);
		answer = question.getAnswer();
		// QuestionDetailFragment then loads my answer, not the question's current one.
		if (answer != null) {
			// Written to the activity's own intent, so later getIntent calls see it as well.
			intent.putExtra("answerId", answer.getId());
		}
	}

	/**
	 * Called by QuestionDetailOfMyActivity.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true still shows the menu, just with no items from here.
		if (answer == null) {
			return true;
		}
		MenuItem additional = menu.add("追答");
		additional.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		additional.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showAdditionalDialog();
				return true;
			}
		});
		// 不满意或退单的回答可以申请仲裁，已在仲裁中的除外
		if ((answer.getStatus() == AnswerStatus.UNSATISFY || answer.getStatus() == AnswerStatus.REFUND)
				&& !Boolean.TRUE.equals(answer.getIsJudging())) {
			MenuItem judge = menu.add("申请仲裁");
			judge.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			judge.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					requestJudge();
					return true;
				}
			});
		}
		return true;
	}

	private void requestJudge() {
		Teacher teacher = UserModelManage.getInstance().getTeacher();
		TeacherApi.requestJudge(aq, new ResultCallback() {
			@Override
			protected void onResultSuccess(JSONObject json) {
				showToastShort("已申请仲裁");
				// With status REQUEST and isJudging true, the condition fails when
				// supportInvalidateOptionsMenu rebuilds the menu, so 申请仲裁 disappears.
				answer.setStatus(AnswerStatus.REQUEST);
				answer.setIsJudging(true);
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			protected void onResultFailed(JSONObject json) {
				showToastShort(ToolUtil.getMsg(json));
			}
		}, teacher.getId(), teacher.getPassword(), answer.getQuestionId(), answer.getId());
	}

	/**
	 * 追答: text and an optional photo from the gallery.
	 */
	private void showAdditionalDialog() {
		// Cleared for each new dialog, so a photo picked in an earlier, cancelled dialog is not
		// sent.
		uploadBitmap = null;
		picUrl = null;
		additionalView = View.inflate(getActivity(), R.layout.dialog_additional_answer, null);
		additionalView.findViewById(R.id.additional_photo_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The pick comes back to onActivityResult under PHOTOCHOOSE.
				startActivityForResult(intent, EditImageUtil.PHOTOCHOOSE);
			}
		});
		new AlertDialog.Builder(getActivity()).setTitle("追答").setView(additionalView)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						commitAdditional();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first, so the base class still handles every other result.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EditImageUtil.PHOTOCHOOSE && resultCode == Activity.RESULT_OK && data.getData() != null) {
			Uri uri = data.getData();
			// A file: URI already carries the path; any other scheme is resolved through
			// ToolUtil.getRealPathFromURI.
			String path = "file".equals(uri.getScheme()) ? uri.getPath() : ToolUtil.getRealPathFromURI(uri, getActivity());
			// A new photo needs a new upload, so any earlier URL is dropped.
			picUrl = null;
			uploadBitmap = BitmapUtil.getBitmap(EditImageUtil.bitmapWidth, EditImageUtil.bitmapHeight, path);
			ImageView photo = (ImageView) additionalView.findViewById(R.id.additional_photo_iv);
			photo.setImageBitmap(uploadBitmap);
			photo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uploads the photo first when there is one; the upload then calls postReal().
	 */
	private void commitAdditional() {
		additionalTitle = ((EditText) additionalView.findViewById(R.id.additional_et)).getText().toString().trim();
		shallCommit = true;
		if (uploadBitmap != null && TextUtils.isEmpty(picUrl) && !isUploadImging) {
			uploadPic();
		}
		// Only the photo is uploaded here; a follow-up has no voice.
		if (!isUploadImging) {
			shallCommit = false;
			postReal();
		}
	}

	@Override
	public void postReal() {
		// A failed upload leaves picUrl empty; the follow-up is not sent without its photo.
		if (uploadBitmap != null && TextUtils.isEmpty(picUrl)) {
			showToastShort("图片上传失败，请重新发送");
			return;
		}
		Teacher teacher = UserModelManage.getInstance().getTeacher();
		TeacherApi_1_2.publishAdditionalComment(aq, new ResultCallback() {
			@Override
			protected void onResultSuccess(JSONObject json) {
				showToastShort("追答成功！");
				// Re-runs onCreateView/onViewCreated, which load the question again.
				getFragmentManager().beginTransaction().detach(QuestionDetailOfMyFragment.this)
						.attach(QuestionDetailOfMyFragment.this).commit();
			}

			@Override
			protected void onResultFailed(JSONObject json) {
				showToastShort(ToolUtil.getMsg(json));
			}
		}, teacher.getId(), teacher.getPassword(), answer.getId(), additionalTitle, picUrl, null, 0);
	}
}
