/*
 * Shows one question and, once loaded, its answer. The question JSON is read from the hosting
 * activity's intent and drawn at once by initAsk. The full detail is then fetched, by answer id
 * when one is given. initAnswer redraws the question from the server copy. It then fills the
 * answer area and appends follow-up items and the rating block to the answter_ll container.
 * initAnswer stores answer, mTeacher and mStudent before the follow-up items are built, because
 * additionalComment reads mStudent and mTeacher. Clicks open cached images in a zoom dialog, play
 * the answer sound, or open the asker's or answerer's profile screen.
 */
package com.study.teacher.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.StudentApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.dialog.ScaleImageDialog;
import com.study.library.fragment.BaseSoundFragment;
import com.study.library.model.AdditionalComment;
import com.study.library.model.Answer;
import com.study.library.model.Question;
import com.study.library.model.QuestionStatus;
import com.study.library.model.Student;
import com.study.library.model.Teacher;
import com.study.library.model.UserType;
import com.study.library.tools.LocalMediaPlayer;
import com.study.library.tools.TimeConversion;
import com.study.library.tools.ToolUtil;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;
import com.study.teacher.ui.personalcenter.OtherTeacherMainActivity;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class QuestionDetailFragment extends BaseSoundFragment implements View.OnClickListener {
	/**
	 * Parsed from the intent extra; stays null if the extra is missing or does not parse, and then
	 * no request is made.
	 */
	private Question question;
	private Answer answer;
	private Student mStudent;
	private Teacher mTeacher;
	/**
	 * Server copy of the question, null until a request succeeds; the answer, rating and profile
	 * code all read the answer through it.
	 */
	private Question questionFull;
	private ProgressBar mProgressbar;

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

		// The answer container stays hidden unless the fetched detail contains an answer.
		aq.id(R.id.answter_ll).visibility(View.GONE);
		aq.id(R.id.fav_btn).invisible();

		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("question")) {
			String questionStr = intent.getStringExtra("question");
			// Any parse exception is swallowed, which leaves question null.
			try {
				question = JSON.parseObject(questionStr, Question.class);
			} catch (Exception e) {
			}
		}
		
		// The progress bar is shown only when a request is sent, and each request's onComplete
		// hides it again.
		mProgressbar = (ProgressBar)view.findViewById(R.id.progress_bar);
		if (question != null) {
			initAsk(question);
			mProgressbar.setVisibility(View.VISIBLE);
			// -1 means no answer id was passed, so the question-only endpoint is used instead of
			// the by-answer one.
			int answerId = intent.getIntExtra("answerId", -1);
			if (-1 != answerId) {
				StudentApi.getQuestionDetailByAnswerId(aq, new ResultCallback() {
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
						// A null bean leaves the page showing only the question part from the
						// intent.
						questionFull = dataAsBean(json, Question.class);

						if (questionFull != null) {
							initAnswer(questionFull);
						}
					}
				}, question.getId(), answerId);
			} else {
				StudentApi.getQuestionDetail(aq, new ResultCallback() {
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
						}
					}
				}, question.getId());
				
				
			}

		}

		// Listeners are registered even when question is null; each click branch checks its own
		// data first.
		initListener();
	}
	
	
	private void initListener() {
		aq.id(R.id.photo_tv).getView().setOnClickListener(this);
		aq.id(R.id.answer_photo_iv).getView().setOnClickListener(this);
		aq.id(R.id.question_user_ll).getView().setOnClickListener(this);
		aq.id(R.id.answer_user_ll).getView().setOnClickListener(this);
	}

	/**
	 * Fills the question header from the given question. When a student is present, grade and
	 * subject are read without a null check, so both must be set. The status line is written for
	 * every status except ANSWERING, which keeps the layout's own text.
	 */
	private void initAsk(Question question) {
		if (question != null) {
			mStudent = question.getStudent();
			if (mStudent != null) {
				aq.id(R.id.avatar_iv).image(mStudent.getSmallAvatar(), true, true);
				aq.id(R.id.name_tv).text(mStudent.getName());
				aq.id(R.id.grade_subject_tv).text(aq.getResources().getText(question.getGrade().getNameRes())
								+ " "
								+ aq.getResources().getText(question.getSubject()
										.getNameRes()));
			}
			// The question image is loaded into photo_tv; tapping it later zooms only if aq has
			// cached this URL.
			aq.id(R.id.photo_tv).image(question.getPicUrl());
			
			if (!TextUtils.isEmpty(question.getTitle())) {
				aq.id(R.id.desc_tv).visibility(View.VISIBLE);
				aq.id(R.id.desc_tv).text(question.getTitle());
			} else {
				aq.id(R.id.desc_tv).visibility(View.GONE);
			}
			
			
			aq.id(R.id.gold_tv).text(question.getGold()+"学币");
			
			
			if (!question.getStatus().equals(QuestionStatus.ANSWERING)) {
				aq.id(R.id.question_state_tv).text(question.getStatus().getAlertRes());
			}
			
			
		}
	}

	/**
	 * Stores answer, mTeacher and mStudent before calling initAsk and initAdditionalComments.
	 * Follow-up items take their avatars and names from those fields. A question without an answer
	 * only refreshes the header.
	 */
	private void initAnswer(Question question) {
		answer = question.getAnswer();
		mTeacher = answer != null ? answer.getTeacher() : null;
		mStudent = question.getStudent();

		initAsk(question);

		if (answer != null) {
			aq.id(R.id.answter_ll).visibility(View.VISIBLE);
			if (!TextUtils.isEmpty(answer.getSoundUrl())) {
				aq.id(R.id.play_answer_voice_container).visibility(View.VISIBLE);
				aq.id(R.id.play_answer_voice_container).clicked(this);
				aq.id(R.id.play_answer_voice_tv).text(answer.getSoundTime() + "\"");
				// Deferred 100 ms so the ImageView drawable is ready. The drawable is cast to
				// AnimationDrawable and held still on frame index 2 until the user taps play.
				aq.id(R.id.play_answer_voice_tv).getView().postDelayed(new Runnable() {

					@Override
					public void run() {
						AnimationDrawable rocketAnimation = (AnimationDrawable) aq
								.id(R.id.play_answer_voice).getImageView().getDrawable();
						rocketAnimation.setOneShot(true);
						rocketAnimation.selectDrawable(2);
						rocketAnimation.stop();
					}
				}, 100);
			} else {
				aq.id(R.id.play_answer_voice_container).visibility(View.GONE);
			}

			// 追答,追问
			initAdditionalComments(answer);
			
			aq.id(R.id.answter_ll).visibility(View.VISIBLE);
			if (!TextUtils.isEmpty(answer.getTitle())) {
				aq.id(R.id.answer_desc_tv).visibility(View.VISIBLE);
				aq.id(R.id.answer_desc_tv).text(answer.getTitle());
			} else {
				aq.id(R.id.answer_desc_tv).visibility(View.GONE);
			}
			// A created time of 0 or less counts as unknown, and the time view is hidden.
			if (answer.getCreatedTime() > 0) {
				aq.id(R.id.add_time_tv).text(TimeConversion.TimeToAdditionalComment(answer.getCreatedTime()));
			} else {
				aq.id(R.id.add_time_tv).visibility(View.GONE);
			}

			if (!TextUtils.isEmpty(answer.getPicUrl())) {
				aq.id(R.id.answer_photo_iv).visibility(View.VISIBLE);
				aq.id(R.id.answer_photo_iv).image(answer.getPicUrl(), true, true);
			} else {
				aq.id(R.id.answer_photo_iv).visibility(View.GONE);
			}
			if (mTeacher != null) {
				if (!TextUtils.isEmpty(mTeacher.getAvatar())) {
					aq.id(R.id.answer_avatar_iv).image(mTeacher.getSmallAvatar(), true, true);
				} else {
					// Without an avatar URL, the cached head_bg drawable is shown instead.
					aq.id(R.id.answer_avatar_iv).image(aq.getCachedImage(R.drawable.head_bg));
				}
				if (!TextUtils.isEmpty(mTeacher.getName())) {
					aq.id(R.id.answer_name_tv).text(mTeacher.getName());
				}
				if (!TextUtils.isEmpty(mTeacher.getIdentityDesc())) {
					aq.id(R.id.answer_infor_tv).text(mTeacher.getIdentityDesc());
				}
				// The certificate tag is shown with the identity text only for certified teachers,
				// and is hidden otherwise.
				if (mTeacher.isCertificate()) {
					aq.id(R.id.certificate_tag_img).visible();
					aq.id(R.id.certificate_tag_img).text(mTeacher.getIdentityString());
				} else {
					aq.id(R.id.certificate_tag_img).gone();
				}

			}

			// 耗时
			if (questionFull.getAnswer().getCreatedTime() > 0) {
				// The answer time minus the question time is passed to TimeConversion.TimeToNow.
				// For example, times of 1000 and 1600 pass 600.
				aq.id(R.id.cost_time_tv).text("耗时"+TimeConversion.TimeToNow(questionFull.getAnswer().getCreatedTime() - questionFull.getCreatedTime()));
				
			}
		}

	}

	/**
	 * 初始化追问，追答列表
	 */
	private void initAdditionalComments(Answer answer) {
		List<AdditionalComment> sdditionalComments = answer
				.getAdditionalComments();
		// Only the first follow-up gets the thicker blue divider.
		boolean isFirst = true;
		for (AdditionalComment additionalComment : sdditionalComments) {
			additionalComment(additionalComment, isFirst);
			isFirst = false;
		}
		
		if (questionFull.getAnswer().getAppraisal() != null) {
			LinearLayout view = (LinearLayout) View.inflate(getActivity(),R.layout.question_comments, null);
			RatingBar rb = (RatingBar) view.findViewById(R.id.smallRatingbar);
			TextView rb_comments = (TextView) view.findViewById(R.id.ratingbar_tv);
			// The stored score is divided by 10 to get stars, so a score of 40 gives 4.
			rb.setRating(questionFull.getAnswer().getAppraisal().getScore() / 10);
			
			// The rating is truncated to an int to pick a label; values outside 1 to 5 leave the
			// label text unset.
			switch ((int)rb.getRating()) {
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
			// The appraisal text is shown only when non-empty, prefixed with the asker's name and
			// a colon.
			if (!TextUtils.isEmpty(questionFull.getAnswer().getAppraisal().getContent())) {
				userComments.setVisibility(View.VISIBLE);
				userComments.setText(questionFull.getStudent().getName()+":"+questionFull.getAnswer().getAppraisal().getContent());
			}
			((LinearLayout) aq.id(R.id.answter_ll).getView()).addView(view);
		}
		
	}

	/**
	 * Inflates one follow-up item and appends it to answter_ll; null entries are skipped. Items
	 * whose user type is STUDENT get the follow-up question label, background and the student's
	 * avatar. Every other user type is drawn as a teacher follow-up answer using mTeacher.
	 */
	private void additionalComment(final AdditionalComment additionalComment, boolean isFirst) {
		if (additionalComment != null) {
			LinearLayout additionalCommentItem = (LinearLayout) View.inflate(getActivity(), R.layout.item_question_again, null);
			additionalCommentItem.setId(new Random().nextInt());
			
			if (isFirst) {
				View dividerView = additionalCommentItem.findViewById(R.id.additional_first_divider);
				// isFirst repaints this divider blue and sets its height to 2 dp converted to
				// pixels.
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
				// Each item plays its own sound URL through the shared LocalMediaPlayer instance,
				// using that item's own progress bar.
				playContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    LocalMediaPlayer.getInstance().playSound(playImageView, additionalComment.getSoundUrl(), (ProgressBar)playContainer.findViewById(R.id.sound_again_progressbar));
					}
				});
				((TextView) playContainer.findViewById(R.id.play_again_voice_tv)).setText(additionalComment.getSoundTime() + "\"");
				// Resets the freshly inflated play icon to its stopped state.
				LocalMediaPlayer.stopAnimation(playImageView);
			} else {
				playContainer.setVisibility(View.GONE);
			}

			if (additionalComment.getUserType() == UserType.STUDENT) {
				((TextView)additionalCommentItem.findViewById(R.id.additional_title_tv)).setText("追问：");
				additionalCommentItem.setBackgroundResource(R.color.additional_question_bg);
				 // The avatar and name are filled only if initAnswer found a student; otherwise
				 // the layout defaults remain.
				 if (mStudent != null) {
					ImageView img = (ImageView) additionalCommentItem.findViewById(R.id.additional_avatar_iv);
					aq.id(img).image(mStudent.getSmallAvatar(), true, true);
					((TextView) additionalCommentItem.findViewById(R.id.additional_user_name_tv)).setText(mStudent.getName() + "");
				}
			} else {
				((TextView)additionalCommentItem.findViewById(R.id.additional_title_tv)).setText("追答：");
				if (mTeacher != null) {
					ImageView img = (ImageView) additionalCommentItem.findViewById(R.id.additional_avatar_iv);
					aq.id(img).image(mTeacher.getSmallAvatar(), true, true);
					((TextView) additionalCommentItem.findViewById(R.id.additional_user_name_tv)).setText(mTeacher.getName() + "");
				}
			}

			// 追加时间
			if (additionalComment.getCreatedTime() > 0) {
				((TextView) additionalCommentItem.findViewById(R.id.add_time_tv)).setText(TimeConversion.TimeToAdditionalComment(additionalComment.getCreatedTime()));
			} else {
				((TextView) additionalCommentItem.findViewById(R.id.add_time_tv)).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(additionalComment.getTitle())) {
				((TextView) additionalCommentItem.findViewById(R.id.answer_desc_tv)).setText(additionalComment.getTitle());
			} else {
				((TextView) additionalCommentItem.findViewById(R.id.answer_desc_tv)).setVisibility(View.GONE);
			}

			// The item's image view is hidden when the follow-up has no picture URL.
			ImageView img = (ImageView) additionalCommentItem.findViewById(R.id.answer_photo_iv);
			if (!TextUtils.isEmpty(additionalComment.getPicUrl())) {
				aq.id(img).image(additionalComment.getPicUrl(), true, true);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The zoom dialog opens only if aq already holds the bitmap for this URL;
						// a tap before loading finishes does nothing.
						Bitmap tBitmap = aq.getCachedImage(additionalComment.getPicUrl());
						if (tBitmap != null) {
						   new ScaleImageDialog(getActivity()).show(tBitmap);
						}
					}
				});
			} else {
				aq.id(img).gone();
			}

			((LinearLayout) aq.id(R.id.answter_ll).getView()).addView(additionalCommentItem);
		}
	}

	/**
	 * Routes clicks by view id. Image taps open a zoom dialog only for bitmaps already in aq's
	 * cache. Profile taps pass the student or teacher, serialized to JSON, to the matching
	 * activity. Each branch does nothing until the data it needs exists.
	 */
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
			// The answer image belongs to the server copy, so questionFull is checked rather than
			// question.
			if (questionFull != null && questionFull.getAnswer() != null) {
				Bitmap tBitmap = aq.getCachedImage(questionFull.getAnswer().getPicUrl());
				if (tBitmap != null) {
				   new ScaleImageDialog(getActivity()).show(tBitmap);
				}
			}
			break;
		case R.id.play_answer_voice_container: // 语音解答
			// The container only gets this listener in initAnswer, when the answer has a sound
			// URL.
			if (answer != null) {
				LocalMediaPlayer.getInstance().playSound(aq.id(R.id.play_answer_voice).getImageView(), answer.getSoundUrl(), aq.id(R.id.sound_progressbar).getProgressBar());
			}
			break;
		case R.id.question_user_ll:
			if (questionFull != null && questionFull.getStudent() != null ) {
				Intent intent = new Intent(getActivity(),OtherStudentMainActivity.class);
				String studentStr = JSON.toJSONString(questionFull.getStudent());
				// The receiving activity reads the student from the intent_student extra as a JSON
				// string.
				intent.putExtra("intent_student", studentStr);
				startActivity(intent);
			}
			break;
		case R.id.answer_user_ll:
			if(questionFull != null && questionFull.getAnswer()!=null&&questionFull.getAnswer().getTeacher()!=null){
				Intent intent = new Intent(getActivity(),OtherTeacherMainActivity.class);
				// The teacher is sent in the intent_teacher extra as a JSON string.
				String teacherStr = JSON.toJSONString(questionFull.getAnswer().getTeacher());
				intent.putExtra("intent_teacher", teacherStr);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void postReal() {
	}

}
