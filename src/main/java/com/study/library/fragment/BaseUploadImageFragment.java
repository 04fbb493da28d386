/*
 * Uploads a bitmap and a sound file for subclasses, each in two steps: fetch an upload signature
 * from CommonApi, then send the file with that bucket, policy and signature, and store the
 * signature's URL in picUrl or soundUrl. isUploadImging and isUploadSound mark an upload in flight
 * and are cleared when it completes or fails, while shallCommit records that a submit is waiting.
 * When one upload succeeds while the other is not running and shallCommit is set, it clears
 * shallCommit and calls postReal, so the subclass submits only once the media URLs are ready. Both
 * uploads share the base class's single progress dialog.
 */
package com.study.library.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.study.library.api.CommonApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.SignatureInfo;
import com.study.library.tools.ToolUtil;
import com.pelbeza.commons.tools.Images;

import java.io.File;

import org.json.JSONObject;

/**
 * Description: 上传图片的相关实现
 */
public abstract class BaseUploadImageFragment extends BaseFragment{

    /**
     * A subclass sets this before calling uploadPic; if it is null the signature is still fetched
     * but no file is sent.
     */
    public Bitmap uploadBitmap;

    /**
     * Null while an image upload is pending or after one failed; set only after the upload host
     * reports success.
     */
    public String picUrl;
    public String soundUrl;

    /**
     * Volatile so writes made in the upload callbacks are visible to other threads; true from the
     * start of uploadPic until that upload ends.
     */
    public volatile boolean isUploadImging = false;

    /**
     * Set by the subclass when the user submits while an upload may still be running; the success
     * callback that acts on it resets it to false first, so postReal runs once per setting.
     */
    public volatile boolean shallCommit= false;
    public boolean isUploadSound = false;

    /**
     *  提交回调
     */
    public abstract void postReal();

    /*
     * 上传图片
     * */
    public final void uploadPic() {
        // The previous URL is cleared first, so a stale image URL cannot be used for a submit
        // while this upload runs.
        picUrl = null;
        isUploadImging = true;

        // The dialog is shown only when a submit is already waiting on this upload; uploads
        // started earlier run without it.
        if(shallCommit)getProgressDialog().show();
        CommonApi.getUpYunSignaturePic(aq, new ResultCallback() {

            @Override
            protected void onResultSuccess(JSONObject json) {
                try {
                    final SignatureInfo info = JSON.parseObject(json.optString("data"), SignatureInfo.class);
                    if (info != null && uploadBitmap != null) {
                        // The bitmap is compressed at quality 70 into a temporary file because the
                        // upload call takes a File.
                        final File file = File.createTempFile("temp", "png");
                        AQUtility.write(file, Images.Bitmap2BytesWithQuality(uploadBitmap, 70));
                        CommonApi.uploadFileToUpYun(aq, new ResultCallback() {
                            @Override
                            protected void on200Success(String status, JSONObject json) {
                                picUrl = info.getUrl();
                                // Submits only if the sound upload is not running; if the sound is
                                // still uploading, its own success callback makes the mirror
                                // check, so when the image finishes first, postReal is called from
                                // the sound side.
                                if (!TextUtils.isEmpty(picUrl) && !isUploadSound && shallCommit) {
                                    shallCommit = false;
                                    postReal();
                                }

                            }

                            @Override
                            protected void onComplete(String status, JSONObject json) {
                                isUploadImging = false;
                                // Runs on success and failure alike, so the flag and dialog are
                                // reset either way.
                                getProgressDialog().dismiss();
                                // The temp file has been sent; it is not kept.
                                file.delete();
                            }

                            @Override
                            protected void onResultSuccess(JSONObject json) {

                            }
                        }, info.getBucket(), info.getPolicy(), info.getSignature(), file);
                    } else {
                        // With no signature or no bitmap the upload is abandoned and the image no
                        // longer counts as in flight.
                        isUploadImging = false;
                        getProgressDialog().dismiss();
                    }
                } catch (Exception e) {
                    isUploadImging = false;
                    getProgressDialog().dismiss();
                    // Any exception while parsing the signature or writing the temp file ends the
                    // upload and asks the user to submit again.
                    showToastShort("上传失败，请重新提交");
                }

            }

            @Override
            public void callback(String url,
                                 JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                // A non-200 status for the signature request ends the upload here, after the base
                // callback has run.
                if (status.getCode() != 200) {
                    isUploadImging = false;
                    getProgressDialog().dismiss();
                }
            }
        }, "jpg");
    }

    /*
        上传语音
        */
    public final void uploadSound(String strPath) {
        // Returns early when the file is missing, leaving soundUrl and isUploadSound untouched, so
        // an earlier soundUrl is kept.
        final File file = new File(strPath);
        /*没有语音文件*/
        if (!file.exists()) {
            return;
        }
        soundUrl = null;
        isUploadSound = true;
        if(shallCommit)getProgressDialog().show();
        CommonApi.getUpYunSignatureSound(aq, new ResultCallback() {

            @Override
            protected void onResultSuccess(JSONObject json) {
                try {
                    final SignatureInfo info = JSON.parseObject(json.optString("data"), SignatureInfo.class);
                    if (info == null) {
                        isUploadSound = false;
                        getProgressDialog().dismiss();
                    } else {
                        CommonApi.uploadFileToUpYun(aq, new ResultCallback() {
                            @Override
                            protected void on200Success(String status, JSONObject json) {
                                soundUrl = info.getUrl();
                                // Mirror of the image check: submits only when no image upload is
                                // running, so whichever upload finishes second triggers postReal.
                                if (!TextUtils.isEmpty(soundUrl) && !isUploadImging && shallCommit) {
                                    shallCommit = false;
                                    postReal();
                                }
                            }

                            @Override
                            protected void onComplete(String status, JSONObject json) {
                                isUploadSound = false;
                                getProgressDialog().dismiss();
                            }

                            @Override
                            protected void onResultSuccess(JSONObject json) {

                            }

                            @Override
                            protected void onResultFailed(JSONObject json) {
                                // Shows the server's message when the upload host reports a failed
                                // result.
                                showToastShort(ToolUtil.getMsg(json));
                            }
                        }, info.getBucket(), info.getPolicy(), info.getSignature(), file);
                    }
                } catch (Exception e) {
                    isUploadSound = false;
                    getProgressDialog().dismiss();
                }

            }

            @Override
            public void callback(String url,
                                 JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                if (status.getCode() != 200) {
                    isUploadSound = false;
                    getProgressDialog().dismiss();
                    // For the signature request, a non-200 status also shows the server message,
                    // unlike the image path, which stays silent.
                    showToastShort(ToolUtil.getMsg(json));
                }

            }
        }, "amr");
    }


}
