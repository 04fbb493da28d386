package com.study.library.api;

import android.text.TextUtils;

import com.study.library.api.base.BaseApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.Grade;
import com.study.library.model.Identity;
import com.study.library.model.MediaType;
import com.study.library.model.Subject;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.tools.ChainMap;
import com.pelbeza.commons.tools.MD5;

import java.io.File;
import java.util.Map;

/**
 * 教师
 *
 */
public class TeacherApi extends BaseApi {

    private static final String TEACHER_URL = "/teacher";

    /**
     * Passes TEACHER_URL as the prefix for every action in this class and its subclass. params may
     * be null, which the one-argument overload relies on.
     */
    static String url(String action, ChainMap params) {
        return url(TEACHER_URL, action, params);
    }

    static String url(String action) {
        return url(action, null);
    }

    /**
     * 注册时发送短信验证
     * @param aq andquery
     * @param callback 结果回调
     * @param phoneNumber 电话号码
     */
    public static void sendSms(AndQuery aq, ResultCallback callback, String phoneNumber) {
        aq.ajaxJson(url("/sms/send", ChainMap.create("phoneNumber", phoneNumber)), callback);
    }

    /**
     * 注册时验证验证码
     * @param aq andquery
     * @param callback 结果回调
     * @param randCode 验证码
     * @param phoneNumber 电话号码
     */
    public static void validCode(AndQuery aq, ResultCallback callback, String randCode, String phoneNumber) {
        aq.ajaxJson(url("/valid/code", ChainMap.create("randCode", randCode).put("phoneNumber", phoneNumber)), callback);
    }

    /**
     * 教师注册
     * @param aq andquery
     * @param callback 结果回调
     * @param randCode 验证码
     * @param phoneNumber 电话号码
     * @param email 邮箱
     * @param avatarFile 头像
     * @param password 密码
     * @param name 名字
     * @param identity 资质
     * @param identityDesc 个人信息
     */
    public static void register(AndQuery aq, ResultCallback callback,
                                String randCode, String phoneNumber,
                                String email, File avatarFile, String password,
                                String name, Identity identity, String identityDesc) {

        ChainMap chainMap = ChainMap.create("randCode",randCode)
                .put("phoneNumber", phoneNumber);
        // A null or empty email leaves the key out entirely rather than sending a blank value.
        if (!TextUtils.isEmpty(email)) {
            chainMap.put("email",email);
        }
        // avatarFile is put even when null. The password must be non-null, because getBytes() on
        // null throws NullPointerException.
        chainMap.put("avatarFile", avatarFile)
                .put("password",MD5.getMD5(password.getBytes()))
                .put("name",name)
                .put("identity",identity)
                .put("identityDesc",identityDesc);

        // The parameters go as a separate map rather than into the url() string. This is the form
        // used wherever a File is sent.
        aq.ajaxJson(url("/register"), chainMap.map(), callback);
    }

    /**
     * 教师登录
     * @param aq andquery
     * @param callback 结果回调
     * @param phoneNumber 电话号码
     * @param password 密码
     */
    public static void login(AndQuery aq, ResultCallback callback, String phoneNumber, String password) {
        // The server receives the MD5.getMD5 digest, never the plain password. The passwordMd5 and
        // passwordMD5 parameters elsewhere in this class are passed through unhashed, so callers
        // must supply this same digest.
        ChainMap chainMap = ChainMap.create("phoneNumber",phoneNumber)
                .put("password",MD5.getMD5(password.getBytes()));
        // Unlike register, the parameters here go through url() instead of a separate map.
        aq.ajaxJson(url("/login", chainMap), callback);
    }

    /**
     * 教师 获取准备好的问题
     * @param aq andquery
     * @param callback 结果回调
     * @param grade 教师教的年级
     * @param subject 教师教的科目
     * @param weight 排列科目的top值
     * @param pageSize 显示条数
     */
    public static void getReadyQuestions(AndQuery aq, ResultCallback callback,
                                Grade grade, Subject subject, long weight, int pageSize) {
        aq.ajaxJson(url("/question/ready",
                ChainMap.create("grade",grade).put("subject",subject).put("weight",weight).put("pageSize",pageSize)), callback);
    }

    /**
     * 获取问题
     * @param aq andquery
     * @param callback 结果回调
     * @param questionId 问题ID
     */
    public static void getQuestionDetail(AndQuery aq, ResultCallback callback, int questionId) {
        aq.ajaxJson(url("/question/detail", ChainMap.create("questionId", questionId)), callback);
    }

    /**
     * 回答问题
     * @param aq andquery
     * @param callback 结果回调
     * @param teacherId 教师id
     * @param passwordMd5 密码
     * @param questionId 问题id
     */
    public static void answering(AndQuery aq, ResultCallback callback,
                                 int teacherId, String passwordMd5, int questionId) {
        aq.ajaxJson(url("/question/answering",
                ChainMap.create("teacherId", teacherId).put("password", passwordMd5).put("questionId", questionId)), callback);
    }
    /**
     * 上传解题答案
     * @param aq andquery
     * @param callback 结果回调
     * @param questionId 问题ID
     * @param teacherId 老师ID
     * @param passwordMd5 密码
     * @param title 答题的文本描述
     * @param picUrl 解题答案图片url
     */
    public static void uploadAnswer(AndQuery aq, ResultCallback callback, int questionId,
                                    int teacherId, String passwordMd5, String title, String picUrl) {

        // teacherId, password and questionId are always sent. title and picUrl are sent only when
        // non-empty, so a call with both empty sends neither.
        ChainMap chainMap = ChainMap.create("teacherId", teacherId).put("password", passwordMd5).put("questionId", questionId);
        if (!TextUtils.isEmpty(title)) {
            chainMap.put("title", title);
        }
        if (!TextUtils.isEmpty(picUrl)) {
            chainMap.put("picUrl", picUrl);
        }
        aq.ajaxJson(url("/question/answer"), chainMap.map(), callback);
    }

    /**
     * 上传解题答案
     * @param aq andquery
     * @param callback 结果回调
     * @param questionId 问题ID
     * @param teacherId 老师ID
     * @param passwordMd5 密码
     * @param title 答题的文本描述
     * @param picUrl 解题答案图片url
     * @param soundUrl 语音url
     */
    public static void uploadAnswer(AndQuery aq, ResultCallback callback, int questionId,
                                    int teacherId, String passwordMd5, String title, String picUrl, String soundUrl,int soundTime) {

        // Same endpoint as the shorter overload, with optional sound fields added.
        ChainMap chainMap = ChainMap.create("teacherId", teacherId).put("password", passwordMd5).put("questionId", questionId);
        if (!TextUtils.isEmpty(title)) {
            chainMap.put("title", title);
        }
        if (!TextUtils.isEmpty(picUrl)) {
            chainMap.put("picUrl", picUrl);
        }
        // soundTime is sent only alongside a non-empty soundUrl; otherwise its value is ignored.
        if (!TextUtils.isEmpty(soundUrl)){
            chainMap.put("soundUrl",soundUrl);
            chainMap.put("soundTime",soundTime);
        }
        aq.ajaxJson(url("/question/answer"), chainMap.map(), callback);
    }

    /**
     * 老师放弃回答题
     * @param aq andquery
     * @param callback 结果回调
     * @param questionId 问题id
     * @param teacherId 老师id
     * @param passwordMd5 密码多md5
     */
    public static void giveupAnswer(AndQuery aq, ResultCallback callback,int questionId,
                             int teacherId,String passwordMd5){

        ChainMap chainMap = ChainMap.create("teacherId", teacherId).put("password", passwordMd5).put("questionId",questionId);
        aq.ajaxJson(url("/question/answer/giveup",chainMap), callback);
    }

    /**
     * 获取教师排名
     * @param aq andquery
     * @param callback 结果回调
     */
    public static void goldRank(AndQuery aq,ResultCallback callback){
        aq.ajaxJson(url("/gold/rank"),callback);
    }

    /**
     * 获取老师信息
     * @param aq andquery
     * @param callback 结果回调
     * @param teacherId 老师id
     */
    public static void getTeacher(AndQuery aq, ResultCallback callback, int teacherId) {
        aq.ajaxJson(url("/get", ChainMap.create("teacherId", teacherId)), callback);
    }

    /**
     * 更新老师信息
     * @param aq andquery
     * @param callback  结果回调
     * @param teacherId 老师ID
     * @param passwordMD5 密码
     * @param name 老师姓名
     * @param description 描述
     */
    public static void updateInfo(AndQuery aq, ResultCallback callback, int teacherId,String passwordMD5,
                                   String name,String description) {
        // A null name or description becomes "", so both keys are always present. uploadAnswer, by
        // contrast, drops empty fields.
        ChainMap chainMap = ChainMap.create("teacherId", teacherId)
                .put("password",passwordMD5)
                .put("name",name == null ? "" : name)
                .put("description",description == null ? "" : description);
        aq.ajaxJson(url("/update"), chainMap.map(), callback);
    }

    /**
     * 更新老师头像, 表单形式传输
     * @param aq andquery
     * @param callback 结果
     * @param teacherId 老师ID
     * @param passwordMD5 密码
     * @param avatarFile 老师头像
     */
    public static void updateAvatar(AndQuery aq, ResultCallback callback, int teacherId,String passwordMD5,
                               File avatarFile) {
        ChainMap chainMap = ChainMap.create("teacherId", teacherId)
                .put("password",passwordMD5);

            // avatarFile is put without a null check.
            chainMap.put("avatarFile",avatarFile);
        aq.ajaxJson(url("/update/avatar"), chainMap.map(), callback);
    }

    /**
     * 获取老师所有解答的问题
     * @param aq andquery
     * @param callback 结果回调
     * @param pageSize 显示条数
     * @param createdTime 创建时间
     * @param teacherId 老师id
     */
    public static void getTeacherQuestions(AndQuery aq,ResultCallback callback,int teacherId,long createdTime,int pageSize,String status){
        // Same endpoint as the overload below; this one adds status, which is put even when null.
        aq.ajaxJson(url("/question/who",ChainMap.create("teacherId",teacherId).put("createdTime",createdTime).put("pageSize",pageSize).put("status",status)),callback);
    }
    public static void getTeacherQuestions(AndQuery aq,ResultCallback callback,int teacherId,long createdTime,int pageSize){
        // Leaves out the status key entirely.
        aq.ajaxJson(url("/question/who",ChainMap.create("teacherId",teacherId).put("createdTime",createdTime).put("pageSize",pageSize)),callback);
    }

    /**
     * 获取金币兑换比率
     * @param aq    andquery
     * @param callback 结果回调
     */
    public static void getGoldToQuestionRate(AndQuery aq,ResultCallback callback){
        aq.ajaxJson(url("/gold/to/money"),callback);
    }

    /**
     * 老师提现
     * @param aq andquery
     * @param callback 结果回调
     * @param teacherId 老师id
     * @param password 密码
     * @param payAccount 支付宝账号
     * @param amount 提现的金币/金额
     * @param name  支付宝名字
     */
    public static void withdrawal(AndQuery aq,ResultCallback callback,int teacherId,
                                  String password, String payAccount,int amount,String name,int type){
        // Type 0 goes to /withdrawal and sends amount under "gold". Every other type goes to
        // /gold/offer/withdrawal and sends it under "money", so the unit of amount depends on
        // type.
        if (type==0){
            aq.ajaxJson(url("/withdrawal",
                    ChainMap.create("teacherId",teacherId).put("password",password).put("payAccount",payAccount).put("gold",amount).put("name",name)),callback);
        }else {
            aq.ajaxJson(url("/gold/offer/withdrawal",
                    ChainMap.create("teacherId",teacherId).put("password",password).put("payAccount",payAccount).put("money",amount).put("name",name)),callback);
        }
    }

    /**
     * 老师某次所拥有的所有消息
     * @param aq andquery
     * @param callback 结果回调
     * @param createdTime 创建时间
     * @param pageSize 页面显示条数
     * @param teacherId 老师id
     */
    public static void listMessages(AndQuery aq,ResultCallback callback,long createdTime,int pageSize,int teacherId){
        ChainMap chainMap = ChainMap.create("createdTime",createdTime).put("pageSize",pageSize).put("teacherId",teacherId);
        aq.ajaxJson(url("/message/list",chainMap),callback);
    }

    /**
     * 老师第三方登录
     * @param aq andquery
     * @param callback 结果回调
     * @param name 名字
     * @param avatar 头像
     * @param mediaType 登录类型
     * @param mediaUId 认证ID
     */
    public static void socialLogin(AndQuery aq,ResultCallback callback,String name,String avatar,
                                   MediaType mediaType,String mediaUId){
        // The password is the MD5 of mediaUId. String concatenation turns a null mediaUId into
        // "null", so this line never throws on null. The same mediaUId always yields the same
        // digest, which later calls must pass as passwordMD5.
        ChainMap params = ChainMap.create("name",name).put("avatar",avatar).put("mediaType",mediaType)
                .put("mediaUId",mediaUId).put("password",MD5.getMD5((""+mediaUId).getBytes()));
        aq.ajaxJson(url("/social/login",params),callback);
    }

    /**
     * 第一次社交登录更新信息
     * @param aq andquery
     * @param callback 结果回调
     * @param teacherId 老师id
     * @param passwordMD5 密码
     * @param name 名字
     * @param description 描述
     * @param identity 资质
     * @param email 邮箱
     * @param avatar 头像url
     * @param identityDesc 个人信息
     * @param avatarFile 头像文件，可为空
     */
    public static void firstUpdate(AndQuery aq, ResultCallback callback,int teacherId, String passwordMD5, String name, String description, Identity identity,String identityDesc,
                                   String email,String avatar,File avatarFile){
        ChainMap params = ChainMap.create("teacherId",teacherId).put("password",passwordMD5).put("name",name).put("description",description)
                .put("identity",identity).put("identityDesc",identityDesc).put("email",email).put("avatar",avatar);
        // Only a non-null avatarFile switches to the /with/pic endpoint. The avatar URL is sent in
        // both cases.
        if (avatarFile != null){
            params.put("avatarFile",avatarFile);
            aq.ajaxJson(url("/update/first/with/pic"),params.map(),callback);
        }else {
            aq.ajaxJson(url("/update/first"),params.map(),callback);
        }

    }

    /**
     *  金币转化
     * @param aq andquery
     * @param callback 结果回调
     * @param teacherId 老师id
     * @param passwordMD5 密码
     * @param gold 金币数
     * @param studentId 学生id
     */
    public static void goldTransform(AndQuery aq,ResultCallback callback,int teacherId,String passwordMD5,int gold,int studentId){
        aq.ajaxJson(url("/gold/transform",ChainMap.create("teacherId",teacherId).put("password",passwordMD5).put("gold",gold).put("studentId",studentId)),callback);
    }

    /**
     * 申请裁判
     * @param aq andquery
     * @param callback 结果回调
     * @param teacherId 老师id
     * @param passwordMD5 密码
     * @param questionId 问题id
     * @param answerId 回答id
     */
    public static void requestJudge(AndQuery aq,ResultCallback callback,int teacherId,String passwordMD5,int questionId,int answerId){
        aq.ajaxJson(url("/question/answer/request/judge",ChainMap.create("teacherId",teacherId).put("password",passwordMD5).put("questionId",questionId).put("answerId",answerId)),callback);
    }

    /**
     * 拒绝学生提问(指定)
     * @param aq andquery
     * @param callback 结果回调
     * @param teacherId 老师id
     * @param password 老师密码
     * @param questionId 被拒绝的问题id
     * @param reason 拒绝问题的理由
     */
    public static void rejectStudentQuestion(AndQuery aq,ResultCallback callback, int teacherId,String password, int questionId,String reason){
        aq.ajaxJson(url("/question/me/off/shelves",ChainMap.create("teacherId",teacherId).put("password",password).put("questionId",questionId).put("reason",reason)),callback);
    }

    /**
     *  注册
     *
     * @param aq       andquery
     * @param callback 结果回调
     * @param name     名字
     * @param email    邮箱
     * @param password 密码
     */
    @SuppressWarnings("unused")
    public static void register(AndQuery aq, ResultCallback callback,String name
            ,String email,String password) {
        // Same /register endpoint as the full overload, but sends only name, email and the hashed
        // password, with no randCode or phoneNumber. password must be non-null.
        Map<String,?> posts = ChainMap.create("name",name).put("email",email).put("password", MD5.getMD5(password.getBytes()))
                .map();

        aq.ajaxJson(url("/register"), posts, callback);
    }

    @SuppressWarnings("unused")
    public static void loginWithEmail(AndQuery aq, ResultCallback callback
            , String email,String password){
        // Same /login endpoint as login(), keyed by email instead of phoneNumber. password must be
        // non-null.
        ChainMap params = ChainMap.create("email",email).put("password",MD5.getMD5(password.getBytes()));
        aq.ajaxJson(url("/login",params),callback);
    }


    // 获取城市
    public static void getCity(AndQuery aq,ResultCallback callback) {
        // A full address that is not passed through url(), so TEACHER_URL is not applied and no
        // parameters are sent.
        aq.ajaxJson("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json",callback);
    }
}
