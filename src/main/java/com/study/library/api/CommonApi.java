package com.study.library.api;

import com.study.library.api.base.BaseApi;
import com.study.library.api.base.ResultCallback;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.tools.ChainMap;

import java.io.File;

/**
 * 通用：又拍云上传
 *
 */
public class CommonApi extends BaseApi {

    /**
     * Ends with '/', so the bucket name is appended without a leading slash.
     */
    private static final String UPYUN_URL = "http://v0.api.upyun.com/";

    /**
     * 获取上传图片的签名，data 为 SignatureInfo
     * @param aq andquery
     * @param callback 结果回调
     * @param suffix 文件后缀
     */
    public static void getUpYunSignaturePic(AndQuery aq, ResultCallback callback, String suffix) {
        getUpYunSignature(aq, callback, "pic", suffix);
    }

    /**
     * 获取上传语音的签名，data 为 SignatureInfo
     * @param aq andquery
     * @param callback 结果回调
     * @param suffix 文件后缀
     */
    public static void getUpYunSignatureSound(AndQuery aq, ResultCallback callback, String suffix) {
        getUpYunSignature(aq, callback, "sound", suffix);
    }

    private static void getUpYunSignature(AndQuery aq, ResultCallback callback, String type, String suffix) {
        // A GET request: type is "pic" or "sound", and both values go into the query string.
        aq.ajaxJson(url("", "/common/upload/signature", ChainMap.create("type", type).put("suffix", suffix)), callback);
    }

    /**
     * 上传文件到又拍云（表单 API）
     * @param aq andquery
     * @param callback 结果回调
     * @param bucket 空间名
     * @param policy 签名信息中的 policy
     * @param signature 签名
     * @param file 文件
     */
    public static void uploadFileToUpYun(AndQuery aq, ResultCallback callback, String bucket, String policy,
                                         String signature, File file) {
        // The File value makes AndQuery send a multipart POST; policy and signature must come from
        // a signature response.
        aq.ajaxJson(UPYUN_URL + bucket,
                ChainMap.create("policy", policy).put("signature", signature).put("file", file).map(), callback);
    }
}
