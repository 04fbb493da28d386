package com.study.library.api;

import android.text.TextUtils;

import com.study.library.api.base.ResultCallback;
import com.study.library.model.Certificate;
import com.study.library.model.Grade;
import com.study.library.model.RankType;
import com.study.library.model.Subject;
import com.study.library.tools.SerialInfo;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.androidquery.HttpCallback;
import com.pelbeza.commons.tools.ChainMap;

import java.io.File;

import org.json.JSONObject;

/**
 * 教师
 *
 */
public class TeacherApi_1_2 extends TeacherApi {

    /**
     * 回答追评
     * @param aq andquery
     * @param callback 结果类
     * @param teacherId  老师id
     * @param passwordMD5 老师密码
     * @param answerId 回答id
     * @param title 追评内容
     * @param pic  追评图片
     */
    public static void publishAdditionalComment(AndQuery aq, ResultCallback callback,
                                                int teacherId,String passwordMD5, int answerId,String title,File pic){
        // title is always put, even when null, while pic is put only when non-null. This overload
        // uploads the image file itself; the other overload sends picUrl instead.
        ChainMap chainMap = ChainMap.create("teacherId",teacherId).put("password",passwordMD5).put("answerId",answerId).put("title",title);
        if (pic != null){
            chainMap.put("pic", pic);
        }
        aq.ajaxJson(url("/question/answer/additional/comment/publish"),chainMap.map(),callback);
    }

    public static void publishAdditionalComment(AndQuery aq, ResultCallback callback,
                                                int teacherId, String passwordMD5, int answerId, String title, String picUrl, String soundUrl, int soundTime) {
        // Empty title and picUrl are left out. soundTime is sent only with a non-empty soundUrl.
        ChainMap chainMap = ChainMap.create("teacherId", teacherId).put("password", passwordMD5).put("answerId", answerId);
        if (!TextUtils.isEmpty(title)) {
            chainMap.put("title", title);
        }
        if (!TextUtils.isEmpty(picUrl)) {
            chainMap.put("picUrl", picUrl);
        }
        if (!TextUtils.isEmpty(soundUrl)){
            chainMap.put("soundUrl",soundUrl);
            chainMap.put("soundTime",soundTime);
        }
        aq.ajaxJson(url("/question/answer/additional/comment/publish"),chainMap.map(),callback);
    }

    /**
     * 获取追评
     * @param aq andquery
     * @param callback 结果
     * @param answerId 答题id
     * @param createdTime 创建第一条追评的时间
     * @param pageSize 显示条数
     */
    public static void additionalComments(AndQuery aq, HttpCallback<JSONObject> callback, int answerId,long createdTime,int pageSize){
        ChainMap params = ChainMap.create("answerId",answerId).put("createdTime",createdTime)
                .put("pageSize",pageSize);
        // Takes an HttpCallback<JSONObject> instead of the ResultCallback used elsewhere.
        aq.ajaxJson(url("/question/answer/additional/comments",params),callback);
    }

    public static void isForceUpdate(AndQuery aq,ResultCallback callback){
        // Calls the three-argument url directly instead of the inherited helper, so TEACHER_URL is
        // not prepended. The app's version code from SerialInfo forms the last path segment.
        aq.ajaxJson(url("","/common/force/update/teacher/" + SerialInfo.getVersionCode(aq.getContext()), null),
                callback);
    }

    /**
     * 获取教师正确率高的排名
     */
    public static void correctRank(AndQuery aq, ResultCallback callback) {
        // Same request as rank with CORRECT. Passing null params matches the one-argument url.
        aq.ajaxJson(url("/correct/rank", null), callback);
    }

    /**
     * 获取教师提现高的排名
     */
    public static void withdrawalRank(AndQuery aq, ResultCallback callback) {
        aq.ajaxJson(url("/withdrawal/rank", null), callback);
    }

    /**
     * 获取排名
     * @param aq andquery
     * @param type 排列类型
     * @param callback 结果回调
     */
    public static void rank(AndQuery aq, RankType type, ResultCallback callback) {
        // A null type throws NullPointerException here. A RankType value with no case below sends
        // no request, so the callback is never invoked.
        switch (type) {
            case WITHDRAWAL:
                aq.ajaxJson(url("/withdrawal/rank"), callback);
                break;
            case CORRECT:
                aq.ajaxJson(url("/correct/rank"), callback);
                break;
            case GOLD:
                aq.ajaxJson(url("/gold/rank"),callback);
                break;
        }
    }

     /**
     * 老师上传个人信息
     * @param aq andquery
     * @param callback 结果回调
     * @param identityCardFile 身份证
     * @param qualificationFile 资质（职称证明，在线教育能力证明）
     * @param password 老师密码
     * @param certificate 老师name，identity，school
     */
    public static void uploadCertificate(AndQuery aq, ResultCallback callback, File identityCardFile, File qualificationFile,String password, Certificate certificate) {
        // certificate must be non-null, and teacherId is taken from it rather than from a separate
        // argument. password is sent as given, with no hashing.
        ChainMap params = ChainMap.create("identityCardFile", identityCardFile ).put("qualificationFile", qualificationFile)
                .put("password", password ).put("teacherId", certificate.getTeacherId()).put("name", certificate.getName())
                .put("identity", certificate.getIdentity()).put("school", certificate.getSchool() );

        aq.ajaxJson(url("/certificate/upload"), params.map(), callback);
    }

     /**
     * 获取老师 上传的所有证书
     * @param aq andquery
     * @param callback 结果回调
     * @param teacherId 老师id
     */
    public static void viewCertificate(AndQuery aq, ResultCallback callback,Integer teacherId, String password) {
        // teacherId is an Integer, so it may be null, and it is passed on as is.
        ChainMap params = ChainMap.create("teacherId", teacherId).put("password", password);
        aq.ajaxJson(url("/certificate/view"), params.map(), callback);
    }

     /**
     * 获取老师在某年级手动接收提问的最低金币数
     * @param aq andquery
     * @param callback 结果回调
     * @param teacherId 老师id
     */
    public static void getTeacherMinGold(AndQuery aq, ResultCallback callback, int teacherId, Grade grade) {
        // grade must be non-null. It is sent as its toString() value, whereas other methods put
        // the Grade object itself.
        ChainMap chainMap = ChainMap.create("teacherId", teacherId).put("grade", grade.toString());
        aq.ajaxJson(url("/question/me/min/gold/get"), chainMap.map(), callback);
    }

    /**
     * 获取问我的问答
     * @param aq andquery
     * @param callback 结果回调
     * @param grade 老师教的年级数
     * @param subject 老师教的科目
     * @param weight 科目的的top值
     * @param pageSize 显示条数
     */
    public static void getAskedMeQuestions(AndQuery aq, ResultCallback callback,
                                         Grade grade, Subject subject, long weight, int pageSize, int teacherId) {
        // weight is sent under "createdTime", and status is always fixed to "READY".
        aq.ajaxJson(url("/question/me/list",
                ChainMap.create("grade", grade).put("subject", subject).put("teacherId", teacherId).put("createdTime", weight).put("status", "READY")
                        .put("pageSize", pageSize)), callback);
    }

    /**
     * 老师设置手动接收金币数
     * @param aq andquery
     * @param callback 结果回调
     * @param teacherId 老师id
     * @param limits 设置的金币数
     */
    public static void setMinGoldForGrades(AndQuery aq, ResultCallback callback, int teacherId,String password,String limits) {
        ChainMap params = ChainMap.create("teacherId", teacherId).put("password", password).put("limits",limits);
        aq.ajaxJson(url("/question/me/min/gold", params), callback);
    }

    /**
     * 老师下架学生提问
     * @param aq andquery
     * @param callback 结果回调
     * @param teacherId 老师id
     * @param password 老师密码
     * @param questionId 问题id
     */
    public static void questionShelves(AndQuery aq, ResultCallback callback, int teacherId,String password,
                                       int questionId){
        ChainMap params = ChainMap.create("teacherId",teacherId).put("password",password).put("questionId",questionId);
        // This is a different endpoint from rejectStudentQuestion in TeacherApi
        // (/question/off/shelves versus /question/me/off/shelves), and no reason is sent.
        aq.ajaxJson(url("/question/off/shelves"),params.map(),callback);
    }
}
