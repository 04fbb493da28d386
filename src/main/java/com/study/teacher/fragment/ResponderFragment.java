/*
 * Shows one question, fetched by the id from the launching intent, and lets a logged-in teacher
 * claim it for answering. onViewCreated requests the question detail. Its callback fills the
 * student, reward, photo and text views, locks the accept button when the question is already
 * answered or claimed by someone else, and jumps straight to AnswerQuestionActivity when the
 * current teacher holds the claim. onClick routes taps to the student profile, the enlarged photo,
 * the reject dialog or the claim request. When the server refuses a claim because another question
 * is still open, preQuestion keeps that question so the teacher can go back to it or give it up
 * and retry through respnderNewQuestion.
 */
package com.study.teacher.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.dialog.DialogUtil;
import com.study.library.dialog.ScaleImageDialog;
import com.study.library.model.Answer;
import com.study.library.model.Answering;
import com.study.library.model.Question;
import com.study.library.model.Student;
import com.study.library.model.Teacher;
import com.study.library.tools.TimeConversion;
import com.study.library.tools.ToolUtil;
import com.study.library.view.ProgressBarView;
import com.study.teacher.dialog.RejectQuestionDialog;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.AnswerQuestionActivity;
import com.study.teacher.ui.LoginActivity;
import com.study.teacher.ui.QuestionDetailActivity;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;
import com.pelbeza.commons.base.AndFragment;
import com.pelbeza.commons.tools.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * question stays null until the detail request succeeds, so the click handlers check it before
 * using it wherever they read it.
 */
public class ResponderFragment extends AndFragment implements View.OnClickListener {
    private static final int REQUEST_CODE = 42;
    private Button acceptBtn;
    /**
     * Created on the first photo tap and reused for later taps.
     */
    private ScaleImageDialog scaleImageDialog;
    /**
     * Built once with the question loaded at that moment and reused on every later reject tap.
     */
    private RejectQuestionDialog mRejectQuestionDialog;
    /**
     * Other teachers' answers, taken from the loaded question and shown only when the user asks
     * for them.
     */
    private List<Answer> otherAnswers;
    private ProgressDialog mProgressDialog;
    
    private Question question;
    /**
     * The still-open question the server returns when a claim is refused with
     * CANNOT_ANSWER_ONE_MORE_QUESTION; both buttons of the follow-up dialog read it.
     */
    private Question preQuestion;
    /**
     * -1 when the launching intent carries no questionid extra.
     */
    private int questionid;
    private ProgressBar progressbar;

    public void onRefreshUI() {
    }
    
    @Override
    protected int contentView() {
        return R.layout.fragment_responder;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("问题详情");
        acceptBtn = aq.id(R.id.accept_btn).getButton();
        acceptBtn.setOnClickListener(this);
        // Kept unclickable until the detail arrives, because the accept handler reads
        // question.getId() and question is null until then.
        acceptBtn.setClickable(false);
        questionid = getActivity().getIntent().getIntExtra("questionid", -1);
        progressbar = ProgressBarView.createProgressBar(getActivity(), null);
        progressbar.setVisibility(View.VISIBLE);
        TeacherApi.getQuestionDetail(aq, new ResultCallback() {
            
            @Override
            protected void onComplete(String url, JSONObject object) {
                // Hides the spinner before the base class handles the response, so it goes away
                // whatever the outcome.
                progressbar.setVisibility(View.GONE);
                super.onComplete(url, object);
            }
            
            @Override
            protected void onResultSuccess(JSONObject json) {
                question = dataAsBean(json, Question.class);
                if (question != null) {
                    // Reject is offered only when the question already names a teacher, that is,
                    // when its teacher id is above zero.
                    if (question.getTeacherId() > 0) {
                        aq.id(R.id.reject_btn).visible();
                    }
                    otherAnswers = question.getOtherAnswers();
                    acceptBtn.setClickable(true);
                    Student student = question.getStudent();
                    if (student != null) {
                        aq.id(R.id.avatar_iv).image(student.getAvatar(), true, true);
                        aq.id(R.id.name_tv).text(student.getName());
                        aq.id(R.id.gold_tv).text("悬赏" + question.getGold() + "学币");
                        // Joins the grade name and the subject name, both looked up from string
                        // resources, with a single space between them.
                        aq.id(R.id.grade_subject_tv).text(aq.getResources().getText(question.getGrade()
                                .getNameRes())
                                + " " + aq.getResources().getText(question.getSubject().getNameRes()));
                    }

                    if (TextUtils.isEmpty(question.getPicUrl())) {
                        aq.id(R.id.photo_tv).getView().setVisibility(View.GONE);
                    } else {
                        aq.id(R.id.photo_tv).getView().setVisibility(View.VISIBLE);
                        Bitmap preset = aq.getCachedImage(R.drawable.background);
                        // AQuery loads the photo with memory and file caching, scales it to a
                        // target width of 300, shows the cached background bitmap while loading
                        // and load_image_fail if the download fails.
                        aq.id(R.id.photo_tv).image(question.getPicUrl(), true, true, 300,
                                R.drawable.load_image_fail, preset, 0);
                    }

                    if (!TextUtils.isEmpty(question.getTitle())) {
                        aq.id(R.id.desc_tv).visibility(View.VISIBLE);
                        aq.id(R.id.desc_tv).text(question.getTitle());
                    } else {
                        aq.id(R.id.desc_tv).visibility(View.GONE);
                    }

                    // A stored answer means the question is closed, so the button text changes and
                    // tapping is disabled.
                    if (question.getAnswer() != null) {// 不是未被抢答的状态
                        acceptBtn.setText("问题被别人抢答了，换道题目吧");
                        acceptBtn.setClickable(false);
                    }

                    if (question.getAnswering() != null) {// 不是未被抢答的状态
                        // The claim belongs to this teacher only if someone is logged in and the
                        // claiming teacher's id equals the logged-in teacher's id.
                        if (UserModelManage.getInstance().isLogin()
                                && question.getAnswering().getTeacher().getId() == UserModelManage.getInstance().getTeacher()
                                .getId()) {// 抢问的是当前老师
                            // Skips this screen: the question is handed over as JSON together with
                            // its remaining time, and this activity finishes so that Back does not
                            // return here.
                            Intent intent = new Intent(getActivity(), AnswerQuestionActivity.class);
                            intent.putExtra("question", JSON.toJSONString(question));

                            // This default is sent only if reading the remaining time throws; a
                            // null Answering returns early without opening the next screen.
                            String remainTime = "1799614";
                            try {
                                Answering answering = question.getAnswering();
                                if (answering == null) {
                                    showToastShort("抢答失败");
                                    return;
                                }
                                remainTime = answering.getRemainTime() + "";
                            } catch (Exception e) {
                            }
                            intent.putExtra("remainTime", remainTime);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // Another teacher holds the claim, so the button is locked the same
                            // way as for an answered question.
                            acceptBtn.setText("问题被别人抢答了，换道题目吧");
                            acceptBtn.setClickable(false);
                        }
                    }
                    // Adds the other-answers section only when the list is non-null.
                    initOtherAnswters(otherAnswers);
                }
            }

        }, questionid);
        
        // Listeners are attached right away, before the detail arrives; the handlers cope with
        // question still being null.
        initListener();
    }

    private void initListener() {
        aq.id(R.id.photo_tv).getView().setOnClickListener(this);
        aq.id(R.id.question_user_ll).getView().setOnClickListener(this);
        aq.id(R.id.reject_btn).clicked(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_user_ll:
                if (question != null && question.getStudent() != null)
                {
                    Intent intent = new Intent(getActivity(), OtherStudentMainActivity.class);
                    String studentStr = JSON.toJSONString(question.getStudent());
                    intent.putExtra("intent_student", studentStr);
                    startActivity(intent);
                }
                break;
            case R.id.photo_tv:
                if (question != null)
                {
                    // Enlarges only a photo already held in the AQuery cache, so a tap before the
                    // image has loaded does nothing.
                    Bitmap tBitmap = aq.getCachedImage(question.getPicUrl());
                    if (tBitmap != null) {
                        if (scaleImageDialog == null) {
                            scaleImageDialog = new ScaleImageDialog(getActivity());
                        }
                        scaleImageDialog.show(tBitmap);
                    }
                }
                break;
            case R.id.reject_btn:
                // Not logged in, or the detail not loaded yet, leads to the login screen instead
                // of the dialog.
                if (question != null && UserModelManage.getInstance().isLogin()) {
                    if (mRejectQuestionDialog == null) {
                        mRejectQuestionDialog = new RejectQuestionDialog(getActivity(), aq, question);
                    }
                    mRejectQuestionDialog.show();
                } else {
                    startActivityClass(LoginActivity.class);
                }
                break;
            case R.id.accept_btn:
                if (UserModelManage.getInstance().isLogin()) {
                    // Sends the teacher id, the password and the question id; on success it opens
                    // AnswerQuestionActivity with the remaining time from the response and
                    // finishes this screen.
                    TeacherApi.answering(aq, new ResultCallback() {
                        // 抢答
                        protected void onResultSuccess(JSONObject json) {
                            Intent intent = new Intent(getActivity(), AnswerQuestionActivity.class);
                            intent.putExtra("question", JSON.toJSONString(question));

                            String remainTime = "1799614";
                            try {
                                // The response data is parsed as an Answering; if there is none,
                                // the claim is reported as failed and nothing opens.
                                Answering answering = dataAsBean(json, Answering.class);
                                if (answering == null) {
                                    showToastShort("抢答失败");
                                    return;
                                }
                                remainTime = answering.getRemainTime() + "";
                            } catch (Exception e) {
                            }
                            intent.putExtra("remainTime", remainTime);

                            startActivity(intent);
                            getActivity().finish();
                        }
                        
                        protected void onNetError(String url, AjaxStatus status) {
                            super.onNetError(url, status);
                            // The base class handles the error first, then a network-error toast
                            // is shown.
                            showToastShort(R.string.network_error);
                        }
                        
                        protected void onResultFailed(JSONObject json) {
                            try {
                                // This message type means the teacher still holds another
                                // question; the dialog lets them go back to it or give it up and
                                // claim this one.
                                if ("CANNOT_ANSWER_ONE_MORE_QUESTION".equals(ToolUtil.getMsgType(json))) {
                                    DialogUtil.showAlertDialog(getActivity(), "提示",
                                            "您还有未回答完的问题,是否确定抢答本题，放弃回答上一题？", "继续回答上一题",
                                            new DialogInterface.OnClickListener() {
                                                
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(getActivity(),
                                                            AnswerQuestionActivity.class);
                                                    // Opens the earlier, still-open question, not the
                                                    // one shown on this screen.
                                                    intent.putExtra("question", JSON.toJSONString(preQuestion));
                                                    String remainTime = "1799614";
                                                    try {
                                                        Answering answering = preQuestion.getAnswering();
                                                        if (answering == null) {
                                                            showToastShort("抢答失败");
                                                            return;
                                                        }
                                                        remainTime = answering.getRemainTime() + "";
                                                    } catch (Exception e) {
                                                    }
                                                    intent.putExtra("remainTime", remainTime);

                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }
                                            }, "确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // 放弃回答
                                                    TeacherApi.giveupAnswer(aq, new ResultCallback() {
                                                        @Override
                                                        protected void onResultSuccess(JSONObject json) {
                                                            // 抢下一道题
                                                            respnderNewQuestion();
                                                        }
                                                    }, preQuestion.getId(), UserModelManage.getInstance().getTeacher()
                                                            .getId(), UserModelManage.getInstance().getTeacher()
                                                            .getPassword());
                                                }
                                            }).setCancelable(false);
                                    // Assigned right after the dialog is shown; its buttons run
                                    // only on a later tap, by which time preQuestion holds the
                                    // open question parsed from the failure's data field.
                                    preQuestion = JSON.parseObject(json.getString("data"), Question.class);
                                }
                                // The server message is shown as a toast for every failure,
                                // including the one that opened the dialog.
                                showToastShort(ToolUtil.getMsg(json));
                            } catch (JSONException e) {
                            }
                        }
                    }, UserModelManage.getInstance().getTeacher().getId(), UserModelManage.getInstance().getTeacher()
                            .getPassword(), question.getId());
                } else {
                    showToastShort("请先登录/注册后回答问题:)");
                    // Guests get a prompt and the login screen instead of a claim request.
                    startActivityClass(LoginActivity.class);
                }
                break;
        }
    }

    /**
     * Retries the claim on this screen's question after the earlier question was given up, showing
     * a modal progress dialog while the request runs.
     */
    private void respnderNewQuestion() {
        mProgressDialog = ProgressDialog.show(getActivity(), "提示", "正在抢答...");
        TeacherApi.answering(aq, new ResultCallback() {

            @Override
            protected void onComplete(String url, JSONObject object) {
                // Dismissed before delegating, so the dialog closes on success, failure and
                // network error alike.
                mProgressDialog.dismiss();
                super.onComplete(url, object);
            }

            // 抢答
            @Override
            protected void onResultSuccess(JSONObject json) {
                Intent intent = new Intent(getActivity(), AnswerQuestionActivity.class);
                // Hands over this screen's question, not preQuestion, because the claim was made
                // on it.
                intent.putExtra("question", JSON.toJSONString(question));
                String remainTime = "1799614";
                try {
                    Answering answering = dataAsBean(json, Answering.class);
                    if (answering == null) {
                        showToastShort("抢答失败");
                        return;
                    }
                    remainTime = answering.getRemainTime() + "";
                } catch (Exception e) {
                }
                intent.putExtra("remainTime", remainTime);
                startActivity(intent);
                getActivity().finish();
            }

            protected void onNetError(String url, AjaxStatus status) {
                super.onNetError(url, status);
                showToastShort(R.string.network_error);
            }

            protected void onResultFailed(JSONObject json) {
                // Any refusal is only shown as the server message; unlike the first claim, no
                // second dialog is offered.
                showToastShort(ToolUtil.getMsg(json));
            }
        }, UserModelManage.getInstance().getTeacher()
                .getId(), UserModelManage.getInstance().getTeacher()
                .getPassword(), question.getId());
    }

    /**
     * Adds one expandable block, a button plus an empty container, to the content layout; the list
     * is read only when the button is tapped.
     */
    private void initOtherAnswters(final List<Answer> otherAnswers) {
        if (otherAnswers != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Margins of 10dp on the left, top and right and none at the bottom, converted to
            // pixels for the current screen density.
            lp.setMargins(Util.dip2px(getActivity(), 10), Util.dip2px(getActivity(), 10),
                    Util.dip2px(getActivity(), 10), 0);
            final LinearLayout otherAnswer = (LinearLayout) View
                    .inflate(getActivity(), R.layout.button_other_answter, null);
            otherAnswer.setLayoutParams(lp);
            ((LinearLayout) aq.id(R.id.content).getView()).addView(otherAnswer);
            otherAnswer.findViewById(R.id.other_answer_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the first item gets the heavier divider, so the flag is cleared after
                    // the first pass.
                    boolean isFirst = true;
                    for (Answer answer : otherAnswers) {
                        addOtherAnswters(isFirst, answer,
                                (LinearLayout) otherAnswer.findViewById(R.id.other_answer_content));
                        isFirst = false;
                    }
                    // Disabled after one expansion so repeated taps cannot append the same answers
                    // again; an empty list still disables it.
                    v.setClickable(false);
                }
            });
        }
    }

    /**
     * Inflates one answer row into parent; the row is added only when the answer has a teacher, so
     * answers without one are silently skipped.
     */
    private void addOtherAnswters(boolean isFirst, final Answer answer, LinearLayout parent) {
        View otherAnswterItem = View.inflate(getActivity(), R.layout.item_other_answter, null);

        if (isFirst) {
            View dividerView = otherAnswterItem.findViewById(R.id.additional_first_divider);
            dividerView.setBackgroundResource(R.color.divider_blue);
            ViewGroup.LayoutParams lp = dividerView.getLayoutParams();
            // The first row's divider becomes 2dp tall and blue to separate the list from the
            // button above it.
            lp.height = ToolUtil.dp2px(getActivity(), 2);
            dividerView.setLayoutParams(lp);
        }

        Teacher teacher = answer.getTeacher();
        if (teacher != null) {
            ImageView img = ((ImageView) otherAnswterItem.findViewById(R.id.other_answter_avatar_iv));
            aq.id(img).image(teacher.getAvatar(), true, true);
            ((TextView) otherAnswterItem.findViewById(R.id.other_answter_user_name_tv)).setText("" + teacher.getName());
            // The time label is shown only for a positive creation time and hidden otherwise.
            if (answer.getCreatedTime() > 0) {
                ((TextView) otherAnswterItem.findViewById(R.id.add_time_tv)).setText(TimeConversion
                        .TimeToAdditionalComment(answer.getCreatedTime()));
            } else {
                ((TextView) otherAnswterItem.findViewById(R.id.add_time_tv)).setVisibility(View.GONE);
            }
            // Without a title, the description keeps whatever text the layout supplies.
            if (!TextUtils.isEmpty(answer.getTitle())) {
                ((TextView) otherAnswterItem.findViewById(R.id.answer_desc_tv)).setText(answer.getTitle());
            }
            ImageView answerImg = (ImageView) otherAnswterItem.findViewById(R.id.answer_photo_iv);
            if (!TextUtils.isEmpty(answer.getPicUrl())) {
                aq.id(answerImg).image(answer.getPicUrl(), true, true);
                answerImg.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Like the question photo, it is enlarged only once the image is cached,
                        // with a fresh dialog on each tap.
                        Bitmap tBitmap = aq.getCachedImage(answer.getPicUrl());
                        if (tBitmap != null) {
                            new ScaleImageDialog(getActivity()).show(tBitmap);
                        }
                    }
                });
            } else {
                aq.id(answerImg).gone();
            }
            parent.addView(otherAnswterItem);
            otherAnswterItem.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    // Opens the full detail of this answer, passing its id together with the
                    // current question as JSON.
                    Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                    intent.putExtra("answerId", answer.getId());
                    intent.putExtra("question", JSON.toJSONString(question));
                    startActivity(intent);
                }
            });
        }
    }
}
