/*
 * Shows a grabbed question and lets the teacher answer it before a countdown ends. onViewCreated
 * reads the question JSON and the remaining milliseconds from the activity intent, fills the
 * views, wires the clicks and starts the timer; when the timer ends, the screen closes. A photo
 * goes from PhotoPicker to ImageEditActivity, and onActivityResult then sets uploadBitmap. Holding
 * the record button drives AudioRecorder and sets soundTime. commit and postReal share the upload
 * state inherited from BaseSoundFragment: uploadBitmap, picUrl, soundUrl, isUploadImging,
 * isUploadSound and shallCommit.
 */
package com.study.teacher.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.earn.teacher.R;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.dialog.DialogUtil;
import com.study.library.dialog.ScaleImageDialog;
import com.study.library.fragment.BaseSoundFragment;
import com.study.library.model.Question;
import com.study.library.model.Student;
import com.study.library.model.Teacher;
import com.study.library.tools.AudioRecorder;
import com.study.library.tools.EditImageUtil;
import com.study.library.tools.LocalMediaPlayer;
import com.study.library.tools.PhotoPicker;
import com.study.library.tools.TimeConversion;
import com.study.library.tools.ToolUtil;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.imagehandle.ImageEditActivity;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;
import com.pelbeza.commons.tools.BitmapUtil;


import org.json.JSONObject;

/**
 * 回答抢到的问题: the question, the time left, and an answer made of text, a photo and a voice
 * recording. The photo and voice go up through the upload pipeline, then postReal() submits.
 */
public class AnswerQuestionFragment extends BaseSoundFragment implements View.OnClickListener {
    /**
     * Parsed once in onViewCreated. Its id names the question for both uploadAnswer and
     * giveupAnswer.
     */
    private Question question;
    /**
     * Created in startCountDown and cancelled in onDestroyView, so ticks stop writing to the view
     * once it is gone.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created on the first tap on the question photo and reused after that.
     */
    private ScaleImageDialog scaleImageDialog;
    /**
     * Created on the first press of the record button; later presses reuse it, and onDestroy
     * releases it.
     */
    private AudioRecorder audioRecorder;
    /**
     * True from a press until stopRecord runs, which lets stopRecord act only once per take.
     */
    private boolean isRecording = false;
    /**
     * Length in seconds of the voice recorded on this screen; 0 means there is none to send.
     */
    private int soundTime = 0;
    /**
     * Read when commit runs, so a postReal that an upload triggers later still sends the text as
     * it was at that moment.
     */
    private String answerTitle;

    /**
     * AudioRecorder's timer thread sends 0 when the time limit is reached, 1 on each tick.
     */
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what of 0 ends the take just as lifting the finger does. The later ACTION_UP then
            // finds isRecording false and does nothing.
            if (msg.what == 0) {
                stopRecord();
            } else if (isRecording) {
                // Ticks that arrive after stopRecord are ignored, so the recording dialog is
                // updated only during a take.
                audioRecorder.setDialogImage();
            }
        }
    };

    @Override
    public void onRefreshUI() {
    }

    @Override
    protected int contentView() {
        return R.layout.fragment_answer_question;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("回答问题");
        Intent intent = getActivity().getIntent();
        // Both extras are required: if "remainTime" is missing or not a number, Long.parseLong
        // throws.
        question = JSON.parseObject(intent.getStringExtra("question"), Question.class);
        // The time left travels as a String of milliseconds.
        long remainTime = Long.parseLong(intent.getStringExtra("remainTime"));

        initQuestion();
        initListener();
        startCountDown(remainTime);
    }

    private void initQuestion() {
        Student student = question.getStudent();
        if (student != null) {
            aq.id(R.id.avatar_iv).image(student.getAvatar(), true, true);
            aq.id(R.id.name_tv).text(student.getName());
        }
        aq.id(R.id.gold_tv).text("悬赏" + question.getGold() + "学币");
        // Grade and subject are string resources joined by one space.
        aq.id(R.id.grade_subject_tv).text(aq.getResources().getText(question.getGrade().getNameRes())
                + " " + aq.getResources().getText(question.getSubject().getNameRes()));

        // Without a picture the photo view is hidden, so its click case in onClick can't fire.
        if (TextUtils.isEmpty(question.getPicUrl())) {
            aq.id(R.id.photo_tv).gone();
        } else {
            aq.id(R.id.photo_tv).visible();
            Bitmap preset = aq.getCachedImage(R.drawable.background);
            aq.id(R.id.photo_tv).image(question.getPicUrl(), true, true, 300,
                    R.drawable.load_image_fail, preset, 0);
        }

        if (!TextUtils.isEmpty(question.getTitle())) {
            aq.id(R.id.desc_tv).visible();
            aq.id(R.id.desc_tv).text(question.getTitle());
        } else {
            aq.id(R.id.desc_tv).gone();
        }
    }

    private void initListener() {
        aq.id(R.id.question_user_ll).clicked(this);
        aq.id(R.id.photo_tv).clicked(this);
        aq.id(R.id.answer_photo_iv).clicked(this);
        aq.id(R.id.photo_btn).clicked(this);
        aq.id(R.id.play_voice_container).clicked(this);
        aq.id(R.id.commit_btn).clicked(this);
        // Press and hold to record; releasing the button ends the take.
        aq.id(R.id.record_btn).getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord();
                        break;
                    default:
                        break;
                }
                // Returning true consumes the touch, so the button goes on to receive the UP or
                // CANCEL that ends the take.
                return true;
            }
        });
    }

    private void startCountDown(long remainTime) {
        // Ticks come every 1000 ms, starting from remainTime; for example, 90000 ms gives about 90
        // label updates before onFinish.
        countDownTimer = new CountDownTimer(remainTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                aq.id(R.id.remain_time_tv).text("剩余答题时间：" + TimeConversion.TimeMinAndSec(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The server puts the question back once its deadline has passed.
                showToastLong("答题时间已到，问题已回到抢答池");
                // Closes the screen without calling giveUp.
                getActivity().finish();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_user_ll:
                if (question.getStudent() != null) {
                    Intent intent = new Intent(getActivity(), OtherStudentMainActivity.class);
                    intent.putExtra("intent_student", JSON.toJSONString(question.getStudent()));
                    startActivity(intent);
                }
                break;
            case R.id.photo_tv:
                // Only an image already in aq's cache is enlarged; a tap before the download
                // finishes does nothing.
                Bitmap tBitmap = aq.getCachedImage(question.getPicUrl());
                if (tBitmap != null) {
                    if (scaleImageDialog == null) {
                        scaleImageDialog = new ScaleImageDialog(getActivity());
                    }
                    scaleImageDialog.show(tBitmap);
                }
                break;
            case R.id.answer_photo_iv:
                // The edited photo is still the editor's file, so it can be edited again or deleted.
                startImageEdit();
                break;
            case R.id.photo_btn:
                PhotoPicker.choose(this);
                break;
            case R.id.play_voice_container:
                audioRecorder.playRecord(aq.id(R.id.play_voice).getImageView());
                break;
            case R.id.commit_btn:
                commit();
                break;
            default:
                break;
        }
    }

    private void startImageEdit() {
        // Drawing stays available (no "hide_draw"), so the teacher can mark up the solution.
        Intent intent = new Intent(getActivity(), ImageEditActivity.class);
        // PHOTOOK is also the request code that onActivityResult checks for the editor's result.
        startActivityForResult(intent, EditImageUtil.PHOTOOK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes through readyForEditor first. When it returns true, the picked photo
        // is sent on to the editor, whose result comes back later under PHOTOOK.
        if (PhotoPicker.readyForEditor(this, requestCode, resultCode, data)) {
            startImageEdit();
        }
        if (requestCode == EditImageUtil.PHOTOOK && resultCode == Activity.RESULT_OK) {
            // A new photo needs a new upload; an empty path means it was deleted.
            picUrl = null;
            String path = EditImageUtil.getInstance().getFilePath();
            if (TextUtils.isEmpty(path)) {
                uploadBitmap = null;
                aq.id(R.id.answer_photo_iv).gone();
            } else {
                uploadBitmap = BitmapUtil.getBitmap(EditImageUtil.bitmapWidth, EditImageUtil.bitmapHeight, path);
                aq.id(R.id.answer_photo_iv).visible();
                aq.id(R.id.answer_photo_iv).getImageView().setImageBitmap(uploadBitmap);
            }
        }
        // super also receives every result, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startRecord() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(recordHandler, getActivity());
        }
        // Set before start so that the release can still reach stopRecord even if start throws.
        isRecording = true;
        try {
            audioRecorder.start();
        } catch (Exception e) {
            showToastShort("录音失败");
        }
    }

    private void stopRecord() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        try {
            // A failing stop also drops any earlier take, because clearVoice resets both soundTime
            // and soundUrl.
            audioRecorder.stop();
        } catch (Exception e) {
            clearVoice();
            return;
        }
        // A take shorter than AudioRecorder.MIX_TIME is discarded and clears any take that was
        // kept before it.
        if (audioRecorder.getRecordTime() < AudioRecorder.MIX_TIME) {
            audioRecorder.showWarnToast();
            clearVoice();
        } else {
            // A new take replaces the old one, so it has to be uploaded again.
            soundUrl = null;
            // Rounded to whole seconds; for example, 3.6 becomes 4 and is shown as 4".
            soundTime = (int) Math.round(audioRecorder.getRecordTime());
            aq.id(R.id.play_voice_container).visible();
            aq.id(R.id.play_voice_tv).text(soundTime + "\"");
            LocalMediaPlayer.stopAnimation(aq.id(R.id.play_voice).getImageView());
        }
    }

    /**
     * A soundTime of 0 is what commit and postReal treat as having no voice.
     */
    private void clearVoice() {
        soundUrl = null;
        soundTime = 0;
        aq.id(R.id.play_voice_container).gone();
    }

    /**
     * Starts the uploads still needed; whichever finishes last calls postReal(). With nothing to
     * upload, postReal() runs at once.
     */
    private void commit() {
        answerTitle = aq.id(R.id.answer_et).getText().toString().trim();
        // Set before any upload starts, so an upload that finishes during this method still sees
        // that a submit is pending.
        shallCommit = true;
        // An upload that is already running is not started twice; tapping again only sets
        // shallCommit again.
        if (uploadBitmap != null && TextUtils.isEmpty(picUrl) && !isUploadImging) {
            uploadPic();
        }
        if (soundTime > 0 && TextUtils.isEmpty(soundUrl) && !isUploadSound) {
            uploadSound(audioRecorder.getRecordPath());
        }
        // After a failed answer post, picUrl and soundUrl are still set, so a second commit
        // uploads nothing and posts at once.
        if (!isUploadImging && !isUploadSound) {
            shallCommit = false;
            postReal();
        }
    }

    @Override
    public void postReal() {
        // A failed upload leaves its URL empty; the answer is not sent without it.
        if ((uploadBitmap != null && TextUtils.isEmpty(picUrl)) || (soundTime > 0 && TextUtils.isEmpty(soundUrl))) {
            showToastShort("上传失败，请重新提交");
            return;
        }
        // Uses the cached teacher from UserModelManage, which is null when logged out.
        Teacher teacher = UserModelManage.getInstance().getTeacher();
        getProgressDialog().show();
        // picUrl and soundUrl are null when that part is absent, and soundTime is 0 when there is
        // no voice.
        TeacherApi.uploadAnswer(aq, new ResultCallback() {
            @Override
            protected void onComplete(String url, JSONObject object) {
                super.onComplete(url, object);
                getProgressDialog().dismiss();
            }

            @Override
            protected void onResultSuccess(JSONObject json) {
                showToastShort("提交成功！");
                // The editor's image file is removed only once the answer is accepted; after a
                // failure it stays for a retry.
                EditImageUtil.getInstance().removeImageFile();
                getActivity().finish();
            }

            @Override
            protected void onResultFailed(JSONObject json) {
                showToastShort(ToolUtil.getMsg(json));
            }
        }, question.getId(), teacher.getId(), teacher.getPassword(), answerTitle, picUrl, soundUrl, soundTime);
    }

    /**
     * 放弃回答: the question goes back to the pool, then the screen closes.
     */
    public void giveUp() {
        Teacher teacher = UserModelManage.getInstance().getTeacher();
        TeacherApi.giveupAnswer(aq, new ResultCallback() {
            @Override
            protected void onResultSuccess(JSONObject json) {
                showToastShort("已放弃回答");
                getActivity().finish();
            }

            @Override
            protected void onResultFailed(JSONObject json) {
                showToastShort(ToolUtil.getMsg(json));
                // The screen closes whichever way the request ends.
                getActivity().finish();
            }
        }, question.getId(), teacher.getId(), teacher.getPassword());
    }

    /**
     * Back asks first, since leaving gives the question up.
     */
    public void confirmGiveUp() {
        // Only "放弃回答" reaches giveUp; "继续回答" just dismisses the dialog.
        DialogUtil.showAlertDialog(getActivity(), "提示", "确定放弃回答本题吗？", "放弃回答",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        giveUp();
                    }
                }, "继续回答", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // countDownTimer is set in onViewCreated, so it exists whenever a view was created.
        countDownTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioRecorder != null) {
            // Null when nothing was ever recorded on this screen.
            audioRecorder.release();
        }
    }
}
