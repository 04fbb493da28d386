/*
 * Shows the signed-in teacher's profile: name, description, avatar, wallet money, gold, level
 * progress and certificate state. It first renders the teacher cached in UserModelManage, then
 * refreshes it through TeacherApi.getTeacher and saves the result back to that cache. Clicks go
 * through onClick to withdrawal, minimum-gold settings, certificate upload, feedback, inline
 * editing of name and description, and avatar change. Avatar change is a chain of activity
 * results: camera or gallery, then ImageEditActivity (PHOTOOK), then a temp JPEG is uploaded and
 * the profile is fetched again. The static isNeedReflesh flag makes the next onResume fetch the
 * profile again.
 */
package com.study.teacher.fragment.personalcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.earn.teacher.R;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.dialog.ListDialog;
import com.study.library.model.Limit;
import com.study.library.model.Tag;
import com.study.library.model.Teacher;
import com.study.library.tools.EditImageUtil;
import com.study.library.tools.SharedPreferencesUtil;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.QuestionDetailActivity;
import com.study.teacher.ui.imagehandle.ImageEditActivity;
import com.study.teacher.ui.personalcenter.CertificateUploadActivity;
import com.study.teacher.ui.personalcenter.SettingMinGoldActivity;
import com.study.teacher.ui.personalcenter.WithdrawalActivity;
import com.study.teacher.utils.ToolUtilTeacher;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.base.AndFragment;
import com.pelbeza.commons.tools.BitmapUtil;
import com.pelbeza.commons.tools.Images;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalMainFragment extends AndFragment implements RefreshLoadMoreListView.RefreshLoadMoreListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Avatar view, looked up once in onViewCreated so onActivityResult can put the edited bitmap
     * into it directly.
     */
    private ImageView headPhoto;
    /**
     * Teacher most recently rendered by initUserInfo; it is replaced only when a non-null teacher
     * is passed in.
     */
    private Teacher teacher;
    /**
     * Decoded avatar bitmap from the editor, kept between decoding and compressing it for upload.
     */
    private Bitmap headBitmap;
    /**
     * Static, so it is shared by every instance of this fragment; the withdrawal clicks set it and
     * onResume clears it after starting a refetch.
     */
    public static boolean isNeedReflesh  = false;

    @Override
    protected int contentView() {
        return R.layout.fragment_personal_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headPhoto = aq.id(R.id.head_img).getImageView();
        // The ask-teacher row is reused as the entry to the minimum-gold settings, so its button
        // is relabelled and the message row is hidden.
        aq.id(R.id.ask_teacher_ll).visibility(View.VISIBLE);
        aq.id(R.id.ask_teacher_btn).text("设置");
        aq.id(R.id.msg_rl).gone();

        initListener();

        // Cached data is shown at once so the screen is not blank, then updateUserInfo replaces it
        // when the server answers; initUserInfo ignores a null teacher.
        Teacher teacherOld = UserModelManage.getInstance().getTeacher();
        initUserInfo(teacherOld);
        updateUserInfo();

        initTaskInfo();


    }

    private void initListener() {
        aq.id(R.id.withdrawal_btn).clicked(this);
        aq.id(R.id.comment_btn).clicked(this);
        aq.id(R.id.edit_user_info).visible();
        aq.id(R.id.edit_user_info).clicked(this);
        aq.id(R.id.sure_edit_btn).clicked(this);
        aq.id(R.id.head_img).clicked(this);
        aq.id(R.id.certificate_btn).clicked(this);
        aq.id(R.id.ask_teacher_btn).clicked(this);
        aq.id(R.id.money_withdrawal_btn).clicked(this);
        aq.id(R.id.thumb_btn).clicked(this);
        // The ad button is shown or hidden according to ToolUtilTeacher.isAdOpen at the time the
        // view is created.
        if (ToolUtilTeacher.isAdOpen(getActivity())) {
            aq.id(R.id.thumb_btn).visible();
        } else {
            aq.id(R.id.thumb_btn).gone();
        }
    }

    @Override
    public void onResume() {

        // The flag is cleared before the request starts, so each setting of the flag triggers one
        // refetch.
        if(isNeedReflesh){
            isNeedReflesh = false;
            updateUserInfo();
        }

        // This preference holds a JSON array of Limit objects, one per grade; an empty value shows
        // the prompt text.
        String limits = SharedPreferencesUtil.getInstance(getActivity()).getString(TeacherStaticValues.SETTING_INFO_NEW);

        if(TextUtils.isEmpty(limits)){
            aq.id(R.id.min_gold_tv).text("这里设置答题所需学币");
        }else{
            List<Limit> limitList = null;
            // If parsing fails, limitList stays null, so only the prompt text is set and the
            // summary below is skipped.
            try {
                limitList = JSON.parseArray(limits , Limit.class);
            } catch (Exception e) {
                aq.id(R.id.min_gold_tv).text("这里设置答题所需学币");
            }
            // A list that parses but is empty leaves the label text as it was.
            if(limitList != null && limitList.size()> 0){
                StringBuffer sb = new StringBuffer();
                for (Limit limit : limitList){
                    // Only three grades are summarised and others are skipped; e.g. primary 10 and
                    // junior 20 give "小:10|中:20", and senior 30 alone gives "|高:30".
                    switch (limit.getGrade()) {
                        case PRIMARY_SCHOOL:
                            sb.append("小:").append(limit.getMinGold());
                            break ;
                        case JUNIOR_HIGH_SCHOOL_1:
                            sb.append("|中:").append(limit.getMinGold());
                            break ;
                        case SENIOR_MIDDLE_SCHOOL_1:
                            sb.append("|高:").append(limit.getMinGold());
                            break ;
                    }
                }
                aq.id(R.id.min_gold_tv).text(sb);
            }
        }

        super.onResume();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {

    }

    @Override
    public void onRefreshUI() {

    }

    @Override
    public void onItemClick(
            AdapterView<?> parent, View view, int position, long id) {
        // Every item opens QuestionDetailActivity, and no position or id is passed to it.
        startActivity(intent(QuestionDetailActivity.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdrawal_btn:
                // The flag is set before the threshold check, so even a refused attempt causes a
                // refetch on the next resume.
                isNeedReflesh = true;
                // Gold withdrawal needs at least 1000 gold; at 999 only the toast is shown.
                if(UserModelManage.getInstance().getTeacher().getGold() < 1000){
                    showToastShort("学币少于1000，不能提现");
                }else{
                    Intent intent = new Intent(getActivity(),WithdrawalActivity.class);
                    intent.putExtra("type", WithdrawalFragment.GOLD_WITHDRAWAL);
                    startActivity(intent);
                }
                break;
            case R.id.money_withdrawal_btn:
                isNeedReflesh = true;
                // offerMoney is counted in tenths of a yuan (see money_tv in initUserInfo), so 500
                // means 50.0 yuan; 499 shows the toast, and 500 opens WithdrawalActivity with
                // MONEY_WITHDRAWAL.
                if(UserModelManage.getInstance().getTeacher().getOfferMoney() < 500){
                    showToastShort("钱包超过50才能 提现哦");
                }else{
                    Intent intent = new Intent(getActivity(),WithdrawalActivity.class);
                    intent.putExtra("type", WithdrawalFragment.MONEY_WITHDRAWAL);
                    startActivity(intent);
                }
                break;
            case R.id.thumb_btn://广告
                ToolUtilTeacher.updateToThumb(getActivity());
                break;
            case R.id.certificate_btn:  //实名认证
                startActivityClass(CertificateUploadActivity.class);
                break;
            case R.id.comment_btn: //意见反馈
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                agent.startFeedbackActivity();
                break;
            case R.id.head_img: //换头像
                // Choice index 0 is the camera and any other index is the gallery.
                final String[] photoSources = new String[]{"拍照", "从相册选择"};
                ListDialog.show(getActivity(), "更新头像", photoSources,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The target file is created before the camera starts; a null
                                    // or empty path stops silently and no camera is launched.
                                    String mSelectPhotoPath = EditImageUtil.getInstance().createFilePath(getActivity(), true);
                                    if (mSelectPhotoPath == null || mSelectPhotoPath.equals(""))
                                        return;
                                    File mPhotoFile = new File(mSelectPhotoPath);
                                    Uri mUriPhotoTaken = Uri.fromFile(mPhotoFile);
                                    // The camera writes the full image to this file Uri; the
                                    // PHOTOTAKE result does not carry the image itself.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPhotoTaken);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivityForResult(intent, EditImageUtil.PHOTOTAKE);

                                } else {
                                    Intent intentSelectPhoto = new Intent(
                                            Intent.ACTION_PICK, null);
                                    intentSelectPhoto.setDataAndType(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    intentSelectPhoto.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivityForResult(intentSelectPhoto,
                                            EditImageUtil.PHOTOCHOOSE);
                                }
                            }
                        });
			break;
            case R.id.edit_user_info:
                // Edit mode copies the displayed name and description into the edit fields and
                // hides both the read-only text views and the settings row.
                aq.id(R.id.ask_teacher_ll).visibility(View.GONE);
                final String userName = aq.id(R.id.user_name).getText()
                        .toString();
                final String userDescribe = aq.id(R.id.user_describe)
                        .getText().toString();

                aq.id(R.id.edit_ll).visibility(View.VISIBLE);
                aq.id(R.id.edit_user_name).text(userName);

				// When the description shows the teacher_describe placeholder, the edit field
				// starts empty, so the placeholder text is not saved as a real description.
				if (getResources().getString(R.string.teacher_describe)
						.equals(userDescribe)) {
					aq.id(R.id.edit_user_describe).text(
							"");
				} else {
					aq.id(R.id.edit_user_describe).text(
							userDescribe);
				}

                aq.id(R.id.user_name).visibility(View.GONE);
                aq.id(R.id.user_describe).visibility(View.GONE);
                break;
            case R.id.sure_edit_btn:
                aq.id(R.id.ask_teacher_ll).visibility(View.VISIBLE);
                final String editName = aq.id(R.id.edit_user_name)
                        .getText().toString();
                // A name that is empty or only whitespace returns here, before the edit panel is
                // hidden, so the user stays in edit mode to correct it.
                if(editName == null || editName.trim().equals("")){
                    showToastShort("用户名不能为空！");
                    return;
                }
                final String editDescribe = aq
                        .id(R.id.edit_user_describe).getText()
                        .toString();

                // The update is sent only when the description is also non-empty; with an empty
                // description the panel closes below and nothing is saved.
                if (!TextUtils.isEmpty(editName) && !TextUtils.isEmpty(editDescribe)){
                    TeacherApi.updateInfo(aq, new ResultCallback() {
                        @Override
                        protected void onNetError(String url, AjaxStatus status) {
                            super.onNetError(url, status);
                            showToastShort(R.string.network_error);
                        }

                        @Override
                        protected void onResultSuccess(JSONObject json) {
                            // On success the labels are set from the submitted values, then
                            // updateUserInfo reloads the full record from the server.
                            aq.id(R.id.user_name).text(
                                    editName);
                            aq.id(R.id.user_describe).text(
                                    editDescribe);
                            showToastShort("编辑成功");
                            updateUserInfo();
                        }
                    }, UserModelManage.getInstance().getTeacher().getId(),
                            UserModelManage.getInstance().getTeacher().getPassword(),
                            editName, editDescribe);
                }

                // The panel closes at once and does not wait for the network reply; a network
                // error only shows a toast.
                aq.id(R.id.edit_ll).visibility(View.GONE);
                aq.id(R.id.user_name).visibility(View.VISIBLE);
                aq.id(R.id.user_describe).visibility(View.VISIBLE);
                break;
            case R.id.ask_teacher_btn:
                Intent settingIntent = new Intent(getActivity(), SettingMinGoldActivity.class);
                startActivity(settingIntent);
                break;
            default:
                break;
        }
    }

    private void updateUserInfo() {
        // Fetches the teacher by the cached id, so a cached teacher must already exist when this
        // is called.
        TeacherApi.getTeacher(aq, new ResultCallback() {

            @Override
            protected void onResultSuccess(JSONObject json) {
                Teacher teacher = dataAsBean(json, Teacher.class);
                // The password is copied from the cached teacher onto the fetched one before it is
                // saved, so the saved record keeps the password that updateInfo and updateAvatar
                // send.
                teacher.setPassword(UserModelManage.getInstance().getTeacher().getPassword());
                initUserInfo(teacher);
                //更新教师信息
                UserModelManage.getInstance().saveTeacherJsonInfo(teacher);
            }

        }, UserModelManage.getInstance().getTeacher().getId());
    }

    private void initUserInfo(Teacher teacher) {
        // A null teacher leaves every view unchanged.
        if (teacher != null) {
            this.teacher = teacher;
            aq.id(R.id.user_name)
                    .text(teacher.getName() + "");

            if (teacher.getDescription() != null) {
                aq.id(R.id.user_describe).text(
                        teacher.getDescription());
            } else {
                aq.id(R.id.user_describe).text(
                        R.string.teacher_describe);
            }
            // The check uses the full avatar URL, but the small avatar URL is loaded; without an
            // avatar the bundled head_bg drawable is shown.
            if(!TextUtils.isEmpty(teacher.getAvatar())){
                aq.id(R.id.head_img).image(teacher.getSmallAvatar());
            }else{
                aq.id(R.id.head_img).image(aq.getCachedImage(R.drawable.head_bg));
            }
            if(TextUtils.isEmpty(teacher.getIdentityDesc())){
                aq.id(R.id.school).text("");
            }else {
                aq.id(R.id.school).text(teacher.getIdentityDesc());
            }
            // Integer division and remainder turn tenths into yuan text, e.g. offerMoney 1234
            // gives "123.4元".
            aq.id(R.id.money_tv).text((teacher.getOfferMoney() / 10) + "." + (teacher.getOfferMoney()% 10) + "元");
            aq.id(R.id.level_tv).text(teacher.getLevel()+"");
            aq.id(R.id.level_title).text(teacher.getLevelName(getActivity()));
            // Progress is the share of the current level span already earned, e.g. start 100, next
            // 300, experience 250 gives (150 * 100) / 200 = 75.
            int levelStep = teacher.getNextExperience() - teacher.getStartExperience();

            // A zero span would divide by zero, so in that case the progress bar keeps its
            // previous value.
            if(levelStep != 0){
                //等级进度
                int progress = (teacher.getExperience() - teacher.getStartExperience()) * 100 / levelStep;
                aq.id(R.id.level_progressbar).getProgressBar().setProgress(progress);
            }

            //认证标志
            Tag tag = teacher.getTags();
            if(tag != null && tag.getCertificate() != null){
                // While under review the certificate button is grey and not clickable; on success
                // the badge shows getIdentityString and the button is hidden; on failure the
                // button is blue and clickable again so the teacher can reapply.
                switch(tag.getCertificate().getStatus()){
                    case IN_PROCESSING:
                        aq.id(R.id.certificate_tag_img).gone();
                        aq.id(R.id.certificate_btn).visible();
                        aq.id(R.id.certificate_btn).text("实名认证正在审核中...");
                        aq.id(R.id.certificate_btn).clickable(false);
                        aq.id(R.id.certificate_btn).getButton().setBackgroundResource(R.drawable.button_gray_flat_selector);
                        break;
                    case SUCCESS:
                        aq.id(R.id.certificate_tag_img).visible();
                        aq.id(R.id.certificate_tag_img).text(teacher.getIdentityString());
                        aq.id(R.id.certificate_btn).gone();
                        break;
                    case FAILED:
                        aq.id(R.id.certificate_tag_img).gone();
                        aq.id(R.id.certificate_btn).visible();
                        aq.id(R.id.certificate_btn).text("实名认证失败，重新申请");
                        aq.id(R.id.certificate_btn).clickable(true);
                        aq.id(R.id.certificate_btn).getButton().setBackgroundResource(R.drawable.button_blue_flat_selector);
                        break;
                    default:
                        aq.id(R.id.certificate_tag_img).gone();
                        break;
                }
            }
            else{
                // With no tag or no certificate, the badge is hidden and the button is shown with
                // whatever text it already had.
                aq.id(R.id.certificate_tag_img).gone();
                aq.id(R.id.certificate_btn).visible();
            }

            aq.id(R.id.gold_num_tv).text(teacher.getGold()+"");

        }
    }

    private void initTaskInfo() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EditImageUtil.PHOTOTAKE://拍照
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(getActivity(), ImageEditActivity.class);
                    intent.putExtra("hide_draw", true);
                    // Only hide_draw is passed to the editor; its OK result comes back to this
                    // method as PHOTOOK.
                    startActivityForResult(intent, EditImageUtil.PHOTOOK);
                }
                break;
            case EditImageUtil.PHOTOOK://图片编辑
                if (resultCode == Activity.RESULT_OK) {
                    // An empty path in EditImageUtil clears the avatar view and stops without
                    // uploading.
                    if (TextUtils.isEmpty(EditImageUtil.getInstance().getFilePath())) {
                        headPhoto.setImageBitmap(null);
                        return;
                    } else {
                        // The edited file is decoded at the fixed head size from EditImageUtil
                        // before it is shown and uploaded.
                        headBitmap = BitmapUtil.getBitmap(EditImageUtil.headBitmapWidth, EditImageUtil.headBitmapHeight, EditImageUtil
                                .getInstance().getFilePath());
                        headPhoto.setImageBitmap(headBitmap);
                    }
                    File headphotoFile = null;
                    if (null != headBitmap) {
                        try {
                            // The bitmap is written as JPEG data at quality 80 to a temp file for
                            // upload; if the file cannot be created nothing is uploaded.
                            headphotoFile = File.createTempFile("temp",
                                    "jpg");
                            AQUtility.write(headphotoFile,
                                    Images.Bitmap2BytesWithQuality(headBitmap, 80)
                            );
                        } catch (IOException e) {
                            showToastShort("上传失败，请重新提交");
                            return;
                        }
                    }
                    // The final copy lets the callback below delete the temp file after the
                    // request.
                    final File sentFile = headphotoFile;

                    // The upload runs only when a user is logged in; otherwise the new bitmap is
                    // only shown locally.
                    if (UserModelManage.getInstance().isLogin()) {
                        TeacherApi.updateAvatar(aq,
                                new ResultCallback() {
                                    @Override
                                    protected void onResultSuccess(JSONObject json) {
                                        // A successful upload reloads the profile so the server's
                                        // avatar URL replaces the local bitmap.
                                        updateUserInfo();
                                        showToastShort("头像更新成功！");
                                    }

                                    @Override
                                    protected void onComplete(String url, JSONObject json) {
                                        // Cleanup in onComplete removes EditImageUtil's image file
                                        // and deletes the temp JPEG created above.
                                        EditImageUtil.getInstance().removeImageFile();
                                        if (sentFile != null) {
                                            sentFile.delete();
                                        }
                                    }
                                }, UserModelManage.getInstance().getTeacher().getId(), UserModelManage.getInstance().getTeacher().getPassword(), headphotoFile);
                    }

                }
                break;
            case EditImageUtil.PHOTOCHOOSE://本地图册选择图片
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String selectImagePath = null;
                        // A file Uri is read as a direct path; any other Uri is resolved through
                        // the media store.
                        if ("file".equals(uri.getScheme())) {
                            selectImagePath = uri.getPath(); // file Uri 直接取路径
                        } else {
                            selectImagePath = getRealPathFromURI(uri); // content Uri转换实际路径
                        }
                        if (selectImagePath == null
                                || selectImagePath.equals(""))
                            return;

                        // The chosen path is stored in EditImageUtil, which is the same store the
                        // PHOTOOK branch reads with getFilePath.
                        EditImageUtil.getInstance().setSaveFilePath(selectImagePath);

                        Intent intent = new Intent(getActivity(), ImageEditActivity.class);
                        intent.putExtra("hide_draw", true);
                        startActivityForResult(intent, EditImageUtil.PHOTOOK);
                    }
                }
                break;
        }
    }
    /**
     * Resolves a content Uri to a file path by reading the media DATA column of the first row. The
     * result is null if there is no cursor or if any exception is thrown, including reading an
     * empty cursor after moveToFirst fails.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().managedQuery(contentUri, proj, null,
                    null, null);
            if (cursor == null) {
                res = null;
            } else {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                res = cursor.getString(column_index);
            }
        } catch (Exception e) {
        }

        return res;
    }
}
