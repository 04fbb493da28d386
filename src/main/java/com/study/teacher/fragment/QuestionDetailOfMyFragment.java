package com.study.teacher.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.StudentApi;
import com.study.library.api.TeacherApi;
import com.study.library.api.TeacherApi_1_2;
import com.study.library.api.base.ResultCallback;
import com.study.library.dialog.ListDialog;
import com.study.library.dialog.ScaleImageDialog;
import com.study.library.fragment.BaseSoundFragment;
import com.study.library.model.AdditionalComment;
import com.study.library.model.Answer;
import com.study.library.model.AnswerStatus;
import com.study.library.model.Question;
import com.study.library.model.QuestionStatus;
import com.study.library.model.Student;
import com.study.library.model.Teacher;
import com.study.library.model.UserType;
import com.study.library.tools.EditImageUtil;
import com.study.library.tools.LocalMediaPlayer;
import com.study.library.tools.TimeConversion;
import com.study.library.tools.ToolUtil;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.imagehandle.ImageEditActivity;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;
import com.study.teacher.ui.personalcenter.OtherTeacherMainActivity;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.tools.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One of my answered questions, shown as QuestionDetailFragment shows a question. The host
 * activity hands its options menu here: 追答 replies to the student's follow-up, 申请仲裁 asks for
 * a judgement while the answer is disputed.
 */
public class QuestionDetailOfMyFragment extends BaseSoundFragment implements View.OnClickListener {
	private Question question;
	private Answer answer;
	private Student mStudent;
	private Teacher mTeacher;
	private Question questionFull;
	private ProgressBar mProgressbar;
	/**
	 * Rows added under the answer (follow-ups, rating), removed before a reload adds them again.
	 */
	private List<View> addedViews = new ArrayList<View>();
	private AlertDialog additionalDialog;
	private View additionalView;
	private String additionalTitle;

	@Override
	public void onRefreshUI() {
	}

	@Override
	protected int contentView() {
		return R.layout.fragment_question_detail;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((AndQuery) aq.id(R.id.answter_ll)).visibility(View.GONE);
		((AndQuery) aq.id(R.id.fav_btn)).invisible();

		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("question")) {
			String questionStr = intent.getStringExtra("question");
			try {
				question = JSON.parseObject(questionStr, Question.class);
			} catch (Exception e) {
			}
		}

		mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
		if (question != null) {
			initAsk(question);
			loadQuestion();
		}

		initListener();
	}

	/**
	 * Loads the question with my answer: by answer id when the question carries one, since the
	 * question's current answer may be another teacher's.
	 */
	private void loadQuestion() {
		mProgressbar.setVisibility(View.VISIBLE);
		ResultCallback callback = new ResultCallback() {
			@Override
			protected void onComplete(String url, JSONObject object) {
				super.onComplete(url, object);
				mProgressbar.setVisibility(View.GONE);
			}

			@Override
			protected void onNetError(String url, AjaxStatus status) {
				super.onNetError(url, status);
				showToastShort(R.string.network_error);
			}

			@Override
			protected void onResultSuccess(JSONObject json) {
				questionFull = dataAsBean(json, Question.class);

				if (questionFull != null) {
					initAnswer(questionFull);
					// The menu depends on the answer's status.
					getActivity().supportInvalidateOptionsMenu();
				}
			}
		};
		Answer knownAnswer = answer != null ? answer : question.getAnswer();
		if (knownAnswer != null) {
			StudentApi.getQuestionDetailByAnswerId(aq, callback, question.getId(), knownAnswer.getId());
		} else {
			StudentApi.getQuestionDetail(aq, callback, question.getId());
		}
	}

	/**
	 * Called by QuestionDetailOfMyActivity, possibly before the answer has loaded.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (questionFull == null || questionFull.getAnswer() == null) {
			return true;
		}
		Answer myAnswer = questionFull.getAnswer();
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
		if ((myAnswer.getStatus() == AnswerStatus.UNSATISFY || myAnswer.getStatus() == AnswerStatus.REFUND)
				&& !Boolean.TRUE.equals(myAnswer.getIsJudging())) {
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
				loadQuestion();
			}

			@Override
			protected void onResultFailed(JSONObject json) {
				showToastShort(ToolUtil.getMsg(json));
			}
		}, teacher.getId(), teacher.getPassword(), questionFull.getId(), questionFull.getAnswer().getId());
	}

	/**
	 * 追答: text and an optional photo. The dialog is kept, so a failed send keeps its content.
	 */
	private void showAdditionalDialog() {
		if (additionalDialog == null) {
			additionalView = View.inflate(getActivity(), R.layout.dialog_additional_answer, null);
			additionalView.findViewById(R.id.additional_photo_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPhoto();
				}
			});
			additionalView.findViewById(R.id.additional_photo_iv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startImageEdit();
				}
			});
			additionalDialog = new AlertDialog.Builder(getActivity()).setTitle("追答").setView(additionalView)
					.setPositiveButton("发送", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							commitAdditional();
						}
					}).setNegativeButton("取消", null).create();
		}
		additionalDialog.show();
	}

	private void getPhoto() {
		ListDialog.show(getActivity(), "添加图片", new String[]{"拍照", "从相册选择"},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							String path = EditImageUtil.getInstance().createFilePath(getActivity(), true);
							if (TextUtils.isEmpty(path)) {
								return;
							}
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
							startActivityForResult(intent, EditImageUtil.PHOTOTAKE);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, EditImageUtil.PHOTOCHOOSE);
						}
					}
				});
	}

	private void startImageEdit() {
		Intent intent = new Intent(getActivity(), ImageEditActivity.class);
		startActivityForResult(intent, EditImageUtil.PHOTOOK);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EditImageUtil.PHOTOTAKE:
			if (resultCode == Activity.RESULT_OK) {
				startImageEdit();
			} else {
				EditImageUtil.getInstance().removeImageFile();
			}
			break;
		case EditImageUtil.PHOTOCHOOSE:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					String path;
					if (uri.toString().contains("file")) {
						path = uri.getPath();
					} else {
						path = ToolUtil.getRealPathFromURI(uri, getActivity());
					}
					if (!TextUtils.isEmpty(path)) {
						EditImageUtil.getInstance().setSaveFilePath(path);
						startImageEdit();
					}
				}
			}
			break;
		case EditImageUtil.PHOTOOK:
			if (resultCode == Activity.RESULT_OK) {
				picUrl = null;
				ImageView photo = (ImageView) additionalView.findViewById(R.id.additional_photo_iv);
				String path = EditImageUtil.getInstance().getFilePath();
				if (TextUtils.isEmpty(path)) {
					uploadBitmap = null;
					photo.setVisibility(View.GONE);
				} else {
					uploadBitmap = BitmapUtil.getBitmap(EditImageUtil.bitmapWidth, EditImageUtil.bitmapHeight, path);
					photo.setVisibility(View.VISIBLE);
					photo.setImageBitmap(uploadBitmap);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads the photo if it still needs it; the upload then calls postReal(), otherwise it runs
	 * at once.
	 */
	private void commitAdditional() {
		additionalTitle = ((EditText) additionalView.findViewById(R.id.additional_et)).getText().toString().trim();
		shallCommit = true;
		if (uploadBitmap != null && TextUtils.isEmpty(picUrl) && !isUploadImging) {
			uploadPic();
		}
		if (!isUploadImging) {
			shallCommit = false;
			postReal();
		}
	}

	@Override
	public void postReal() {
		if (uploadBitmap != null && TextUtils.isEmpty(picUrl)) {
			showToastShort("图片上传失败，请重新发送");
			return;
		}
		if (TextUtils.isEmpty(additionalTitle) && TextUtils.isEmpty(picUrl)) {
			showToastShort("请用文字或者照片追答");
			return;
		}
		Teacher teacher = UserModelManage.getInstance().getTeacher();
		getProgressDialog().show();
		TeacherApi_1_2.publishAdditionalComment(aq, new ResultCallback() {
			@Override
			protected void onComplete(String url, JSONObject object) {
				super.onComplete(url, object);
				getProgressDialog().dismiss();
			}

			@Override
			protected void onResultSuccess(JSONObject json) {
				showToastShort("追答成功！");
				// The draft is cleared, so the next follow-up starts empty.
				((EditText) additionalView.findViewById(R.id.additional_et)).setText("");
				additionalView.findViewById(R.id.additional_photo_iv).setVisibility(View.GONE);
				uploadBitmap = null;
				picUrl = null;
				EditImageUtil.getInstance().removeImageFile();
				loadQuestion();
			}

			@Override
			protected void onResultFailed(JSONObject json) {
				showToastShort(ToolUtil.getMsg(json));
			}
		}, teacher.getId(), teacher.getPassword(), answer.getId(), additionalTitle, picUrl, null, 0);
	}

	private void initListener() {
		aq.id(R.id.photo_tv).getView().setOnClickListener(this);
		aq.id(R.id.answer_photo_iv).getView().setOnClickListener(this);
		aq.id(R.id.question_user_ll).getView().setOnClickListener(this);
		aq.id(R.id.answer_user_ll).getView().setOnClickListener(this);
	}

	private void initAsk(Question question) {
		mStudent = question.getStudent();
		if (mStudent != null) {
			((AndQuery) aq.id(R.id.avatar_iv)).image(mStudent.getSmallAvatar(), true, true);
			((AndQuery) aq.id(R.id.name_tv)).text(mStudent.getName());
			((AndQuery) aq.id(R.id.grade_subject_tv)).text(aq.getResources().getText(question.getGrade().getNameRes())
					+ " " + aq.getResources().getText(question.getSubject().getNameRes()));
		}
		((AndQuery) aq.id(R.id.photo_tv)).image(question.getPicUrl());

		if (!TextUtils.isEmpty(question.getTitle())) {
			((AndQuery) aq.id(R.id.desc_tv)).visibility(View.VISIBLE);
			((AndQuery) aq.id(R.id.desc_tv)).text(question.getTitle());
		} else {
			((AndQuery) aq.id(R.id.desc_tv)).visibility(View.GONE);
		}

		((AndQuery) aq.id(R.id.gold_tv)).text(question.getGold() + "学币");

		if (!question.getStatus().equals(QuestionStatus.ANSWERING)) {
			((AndQuery) aq.id(R.id.question_state_tv)).text(question.getStatus().getAlertRes());
		}
	}

	private void initAnswer(Question question) {
		answer = question.getAnswer();
		mTeacher = answer != null ? answer.getTeacher() : null;

		initAsk(question);

		// A reload draws the follow-ups and the rating again.
		LinearLayout answerLayout = (LinearLayout) aq.id(R.id.answter_ll).getView();
		for (View view : addedViews) {
			answerLayout.removeView(view);
		}
		addedViews.clear();

		if (answer != null) {
			((AndQuery) aq.id(R.id.answter_ll)).visibility(View.VISIBLE);
			if (!TextUtils.isEmpty(answer.getSoundUrl())) {
				((AndQuery) aq.id(R.id.play_answer_voice_container)).visibility(View.VISIBLE);
				((AndQuery) aq.id(R.id.play_answer_voice_container)).clicked(this);
				((AndQuery) aq.id(R.id.play_answer_voice_tv)).text(answer.getSoundTime() + "\"");
				aq.id(R.id.play_answer_voice_tv).getView().postDelayed(new Runnable() {

					@Override
					public void run() {
						AnimationDrawable rocketAnimation = (AnimationDrawable) ((AndQuery) aq
								.id(R.id.play_answer_voice)).getImageView().getDrawable();
						rocketAnimation.setOneShot(true);
						rocketAnimation.selectDrawable(2);
						rocketAnimation.stop();
					}
				}, 100);
			} else {
				((AndQuery) aq.id(R.id.play_answer_voice_container)).visibility(View.GONE);
			}

			// 追答,追问
			initAdditionalComments(question);

			if (!TextUtils.isEmpty(answer.getTitle())) {
				((AndQuery) aq.id(R.id.answer_desc_tv)).visibility(View.VISIBLE);
				((AndQuery) aq.id(R.id.answer_desc_tv)).text(answer.getTitle());
			} else {
				((AndQuery) aq.id(R.id.answer_desc_tv)).visibility(View.GONE);
			}
			if (answer.getCreatedTime() > 0) {
				((AndQuery) aq.id(R.id.add_time_tv)).text(TimeConversion.TimeToAdditionalComment(answer.getCreatedTime()));
			} else {
				((AndQuery) aq.id(R.id.add_time_tv)).visibility(View.GONE);
			}

			if (!TextUtils.isEmpty(answer.getPicUrl())) {
				((AndQuery) aq.id(R.id.answer_photo_iv)).visibility(View.VISIBLE);
				((AndQuery) aq.id(R.id.answer_photo_iv)).image(answer.getPicUrl(), true, true);
			} else {
				((AndQuery) aq.id(R.id.answer_photo_iv)).visibility(View.GONE);
			}
			if (mTeacher != null) {
				if (!TextUtils.isEmpty(mTeacher.getAvatar())) {
					((AndQuery) aq.id(R.id.answer_avatar_iv)).image(mTeacher.getSmallAvatar(), true, true);
				} else {
					((AndQuery) aq.id(R.id.answer_avatar_iv)).image(aq.getCachedImage(R.drawable.head_bg));
				}
				if (!TextUtils.isEmpty(mTeacher.getName())) {
					((AndQuery) aq.id(R.id.answer_name_tv)).text(mTeacher.getName());
				}
				if (!TextUtils.isEmpty(mTeacher.getIdentityDesc())) {
					((AndQuery) aq.id(R.id.answer_infor_tv)).text(mTeacher.getIdentityDesc());
				}
				if (mTeacher.isCertificate()) {
					((AndQuery) aq.id(R.id.certificate_tag_img)).visible();
					((AndQuery) aq.id(R.id.certificate_tag_img)).text(mTeacher.getIdentityString());
				} else {
					((AndQuery) aq.id(R.id.certificate_tag_img)).gone();
				}
			}

			// 耗时
			((AndQuery) aq.id(R.id.cost_time_tv)).text("耗时" + TimeConversion.TimeToNow(answer.getCreatedTime() - question.getCreatedTime()));
		}
	}

	/**
	 * 初始化追问，追答列表，以及学生的评价
	 */
	private void initAdditionalComments(Question question) {
		boolean isFirst = true;
		for (AdditionalComment additionalComment : answer.getAdditionalComments()) {
			additionalComment(additionalComment, isFirst);
			isFirst = false;
		}

		if (answer.getAppraisal() != null) {
			LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.question_comments, null);
			RatingBar rb = (RatingBar) view.findViewById(R.id.smallRatingbar);
			TextView rb_comments = (TextView) view.findViewById(R.id.ratingbar_tv);
			rb.setRating(answer.getAppraisal().getScore() / 10);

			switch ((int) rb.getRating()) {
			case 1:
				rb_comments.setText(R.string.comment_level1);
				break;
			case 2:
				rb_comments.setText(R.string.comment_level2);
				break;
			case 3:
				rb_comments.setText(R.string.comment_level3);
				break;
			case 4:
				rb_comments.setText(R.string.comment_level4);
				break;
			case 5:
				rb_comments.setText(R.string.comment_level5);
				break;
			default:
				break;
			}

			TextView userComments = (TextView) view.findViewById(R.id.comments_tv);
			if (!TextUtils.isEmpty(answer.getAppraisal().getContent())) {
				userComments.setVisibility(View.VISIBLE);
				userComments.setText(question.getStudent().getName() + ":" + answer.getAppraisal().getContent());
			}
			((LinearLayout) aq.id(R.id.answter_ll).getView()).addView(view);
			addedViews.add(view);
		}
	}

	private void additionalComment(final AdditionalComment additionalComment, boolean isFirst) {
		LinearLayout additionalCommentItem = (LinearLayout) View.inflate(getActivity(), R.layout.item_question_again, null);

		if (isFirst) {
			View dividerView = additionalCommentItem.findViewById(R.id.additional_first_divider);
			dividerView.setBackgroundResource(R.color.divider_blue);
			ViewGroup.LayoutParams lp = dividerView.getLayoutParams();
			lp.height = ToolUtil.dp2px(getActivity(), 2);
			dividerView.setLayoutParams(lp);
		}

		final View playContainer = additionalCommentItem.findViewById(R.id.play_agian_voice_container);
		// 语音
		if (!TextUtils.isEmpty(additionalComment.getSoundUrl())) {
			playContainer.setVisibility(View.VISIBLE);
			final ImageView playImageView = (ImageView) playContainer.findViewById(R.id.play_again_voice);
			playContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LocalMediaPlayer.getInstance().playSound(playImageView, additionalComment.getSoundUrl(),
							(ProgressBar) playContainer.findViewById(R.id.sound_again_progressbar));
				}
			});
			((TextView) playContainer.findViewById(R.id.play_again_voice_tv)).setText(additionalComment.getSoundTime() + "\"");
			LocalMediaPlayer.stopAnimation(playImageView);
		} else {
			playContainer.setVisibility(View.GONE);
		}

		ImageView avatar = (ImageView) additionalCommentItem.findViewById(R.id.additional_avatar_iv);
		TextView userName = (TextView) additionalCommentItem.findViewById(R.id.additional_user_name_tv);
		if (additionalComment.getUserType() == UserType.STUDENT) {
			((TextView) additionalCommentItem.findViewById(R.id.additional_title_tv)).setText("追问：");
			additionalCommentItem.setBackgroundResource(R.color.additional_question_bg);
			if (mStudent != null) {
				((AndQuery) aq.id(avatar)).image(mStudent.getSmallAvatar(), true, true);
				userName.setText(mStudent.getName() + "");
			}
		} else {
			((TextView) additionalCommentItem.findViewById(R.id.additional_title_tv)).setText("追答：");
			if (mTeacher != null) {
				((AndQuery) aq.id(avatar)).image(mTeacher.getSmallAvatar(), true, true);
				userName.setText(mTeacher.getName() + "");
			}
		}

		// 追加时间
		if (additionalComment.getCreatedTime() > 0) {
			((TextView) additionalCommentItem.findViewById(R.id.add_time_tv)).setText(TimeConversion.TimeToAdditionalComment(additionalComment.getCreatedTime()));
		} else {
			additionalCommentItem.findViewById(R.id.add_time_tv).setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(additionalComment.getTitle())) {
			((TextView) additionalCommentItem.findViewById(R.id.answer_desc_tv)).setText(additionalComment.getTitle());
		} else {
			additionalCommentItem.findViewById(R.id.answer_desc_tv).setVisibility(View.GONE);
		}

		ImageView img = (ImageView) additionalCommentItem.findViewById(R.id.answer_photo_iv);
		if (!TextUtils.isEmpty(additionalComment.getPicUrl())) {
			((AndQuery) aq.id(img)).image(additionalComment.getPicUrl(), true, true);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bitmap tBitmap = aq.getCachedImage(additionalComment.getPicUrl());
					if (tBitmap != null) {
						new ScaleImageDialog(getActivity()).show(tBitmap);
					}
				}
			});
		} else {
			((AndQuery) aq.id(img)).gone();
		}

		((LinearLayout) aq.id(R.id.answter_ll).getView()).addView(additionalCommentItem);
		addedViews.add(additionalCommentItem);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_tv: // 问题图片
			if (question != null) {
				Bitmap tBitmap = aq.getCachedImage(question.getPicUrl());
				if (tBitmap != null) {
					new ScaleImageDialog(getActivity()).show(tBitmap);
				}
			}
			break;
		case R.id.answer_photo_iv: // 解答图片
			if (answer != null) {
				Bitmap tBitmap = aq.getCachedImage(answer.getPicUrl());
				if (tBitmap != null) {
					new ScaleImageDialog(getActivity()).show(tBitmap);
				}
			}
			break;
		case R.id.play_answer_voice_container: // 语音解答
			if (answer != null) {
				LocalMediaPlayer.getInstance().playSound(aq.id(R.id.play_answer_voice).getImageView(), answer.getSoundUrl(),
						aq.id(R.id.sound_progressbar).getProgressBar());
			}
			break;
		case R.id.question_user_ll:
			if (questionFull != null && questionFull.getStudent() != null) {
				Intent intent = new Intent(getActivity(), OtherStudentMainActivity.class);
				intent.putExtra("intent_student", JSON.toJSONString(questionFull.getStudent()));
				startActivity(intent);
			}
			break;
		case R.id.answer_user_ll:
			if (mTeacher != null) {
				Intent intent = new Intent(getActivity(), OtherTeacherMainActivity.class);
				intent.putExtra("intent_teacher", JSON.toJSONString(mTeacher));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
