/*
 * Builds the HTTP requests for the student side of the server. Each static method packs its
 * arguments into a ChainMap and turns an action path into a full URL through the url helpers. It
 * then hands both to AndQuery.ajaxJson with the caller's callback. Arguments travel in one of two
 * ways: encoded into the URL by url(action, params), or passed as a separate map argument to
 * ajaxJson. Methods acting for a signed-in user take the password already MD5-hashed, while
 * register, login and socialLogin hash the text themselves. The only shared state is the constant
 * path prefix.
 */
package com.study.library.api;

import android.text.TextUtils;

import com.study.library.api.base.BaseApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.CircleSortType;
import com.study.library.model.Grade;
import com.study.library.model.MediaType;
import com.study.library.model.QuestionStatus;
import com.study.library.model.Subject;
import com.study.library.model.UserType;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.tools.ChainMap;
import com.pelbeza.commons.tools.MD5;

import java.io.File;
import java.util.Map;

public class StudentApi extends BaseApi {
    /**
     * Passed as the base path to BaseApi.url, so every action built through the two helpers below
     * is placed under it.
     */
    private static final String STUDENT_URL = "/student";

    /**
     * Package-visible so StudentApi_1_2, in the same package, builds its URLs with the same
     * prefix; the one-argument form shows that params may be null.
     */
    static String url(String action, ChainMap params) {
        return BaseApi.url(STUDENT_URL, action, params);
    }

    static String url(String action) {
        return url(action, null);
    }

    /**
     * Sends its fields as a map argument rather than in the URL. The password is MD5-hashed over
     * its bytes in the platform default charset, so a null password throws NullPointerException
     * before any request is made.
     */
    public static void register(AndQuery aq, ResultCallback callback, String name, String email, String password, String deviceid) {
        Map<String, ?> posts = ChainMap.create("name", name)
                .put("email", email)
                .put("deviceid", deviceid)
                .put("password", MD5.getMD5(password.getBytes()))
                .map();
        aq.ajaxJson(url("/register"), posts, callback);
    }

    /**
     * Unlike register, the hashed password, email and device id are all encoded into the URL by
     * url(action, params).
     */
    public static void login(AndQuery aq, ResultCallback callback, String email, String password, String deviceid) {
        ChainMap params = ChainMap.create("email", email)
                .put("password", MD5.getMD5(password.getBytes()))
                .put("deviceid", deviceid);
        aq.ajaxJson(url("/login", params), callback);
    }

    /**
     * The string concatenation means a null mediaUId does not fail but is hashed as the four
     * letters of "null", so every null id yields the same password.
     */
    public static void socialLogin(AndQuery aq, ResultCallback callback, String name, String avatar, MediaType mediaType, String mediaUId) {
        // the password for social accounts is derived from the media user id
        ChainMap params = ChainMap.create("name", name)
                .put("avatar", avatar)
                .put("mediaType", mediaType)
                .put("mediaUId", mediaUId)
                .put("password", MD5.getMD5((mediaUId + "").getBytes()));
        aq.ajaxJson(url("/social/login", params), callback);
    }

    public static void getStudent(AndQuery aq, ResultCallback callback, int studentId) {
        aq.ajaxJson(url("/get", ChainMap.create("studentId", studentId)), callback);
    }

    public static void getProduct(AndQuery aq, ResultCallback callback) {
        aq.ajaxJson(url("/gold/product/list"), callback);
    }

    /**
     * Expects passwordMD5 already hashed by the caller; only login-style calls hash plain text.
     */
    public static void publishQuestion(AndQuery aq, ResultCallback callback, int studentId, String passwordMD5,
                                       Grade grade, Subject subject, String title, int gold,
                                       int teacherId, String picUrl) {
        ChainMap params = ChainMap.create("studentId", studentId)
                .put("password", passwordMD5)
                .put("grade", grade)
                .put("subject", subject)
                .put("title", title)
                .put("gold", gold);
        // A teacherId of 0 leaves the key out entirely; any other value, including a negative one,
        // is sent.
        if (teacherId != 0) {
            params.put("teacherId", teacherId);
        }
        // TextUtils.isEmpty is true for both null and "", so a question without a picture sends no
        // picUrl key at all.
        if (!TextUtils.isEmpty(picUrl)) {
            params.put("picUrl", picUrl);
        }
        aq.ajaxJson(url("/question/publish"), params.map(), callback);
    }

    public static void updateInfo(AndQuery aq, ResultCallback callback,
                                  int studentId, String passwordMD5, String name, String description, File avatarFile) {
        // A null name or description is replaced by an empty string, so both keys are always
        // present in the map.
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", passwordMD5)
                .put("name", name == null ? "" : name)
                .put("description", description == null ? "" : description);
        String url;
        // The endpoint depends on the file: with one, the request goes to /update/with/avatar and
        // carries it under avatarFile; without one, it goes to /update and has no avatarFile key.
        if (avatarFile != null) {
            chainMap.put("avatarFile", avatarFile);
            url = "/update/with/avatar";
        } else {
            url = "/update";
        }

        aq.ajaxJson(url(url), chainMap.map(), callback);
    }

    /**
     * Unlike updateInfo, avatarFile is put with no null check and the target is always
     * /update/avatar.
     */
    public static void updateAvatar(AndQuery aq, ResultCallback callback,
                                    int studentId, String passwordMD5, File avatarFile) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", passwordMD5);
        chainMap.put("avatarFile", avatarFile);

        aq.ajaxJson(url("/update/avatar"), chainMap.map(), callback);
    }

    public static void getQuestionDetail(AndQuery aq, ResultCallback callback, int questionId) {
        aq.ajaxJson(url("/question/detail", ChainMap.create("questionId", questionId)), callback);
    }

    /**
     * Uses the same endpoint as getQuestionDetail, adding answerId to the URL.
     */
    public static void getQuestionDetailByAnswerId(AndQuery aq, ResultCallback callback, int questionId, int answerId) {
        aq.ajaxJson(url("/question/detail", ChainMap.create("questionId", questionId)
                .put("answerId", answerId)), callback);
    }

    /**
     * The ids and hashed password are encoded into the URL rather than sent as a map.
     */
    public static void getOrderNumber(AndQuery aq, ResultCallback callback, int productId, int studentId, String passwordMD5) {
        aq.ajaxJson(url("/gold/order/create", ChainMap.create("studentId", studentId)
                .put("password", passwordMD5)
                .put("productId", productId)), callback);
    }

    public static void queryOrder(AndQuery aq, ResultCallback callback, String orderNumber, int studentId, String passwordMD5) {
        aq.ajaxJson(url("/gold/order/query", ChainMap.create("studentId", studentId)
                .put("password", passwordMD5)
                .put("orderNumber", orderNumber)), callback);
    }

    public static void getPaidQuestions(AndQuery aq, ResultCallback callback, Grade grade, Subject subject, long weight, int pageSize) {
        aq.ajaxJson(url("/question/paid", ChainMap.create("grade", grade)
                .put("subject", subject)
                .put("weight", weight)
                .put("pageSize", pageSize)), callback);
    }

    /**
     * status and subject are put unconditionally, so a null filter is handed to ChainMap as it is.
     */
    public static void getStudentQuestions(AndQuery aq, ResultCallback callback, int studentId, long weight, int pageSize,
                                           QuestionStatus status, Subject subject) {
        aq.ajaxJson(url("/question/who", ChainMap.create("studentId", studentId)
                .put("weight", weight)
                .put("pageSize", pageSize)
                .put("status", status)
                .put("subject", subject)), callback);
    }

    /**
     * All six values, including the free-text content and the hashed password, are encoded into
     * the URL rather than sent as a map.
     */
    public static void satisfyAnswer(AndQuery aq, ResultCallback callback, int questionId, int studentId,
                                     String passwordMd5, int answerId, int score, String content) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("score", score)
                .put("content", content)
                .put("password", passwordMd5)
                .put("questionId", questionId)
                .put("answerId", answerId);
        aq.ajaxJson(url("/question/answer/satisfy", chainMap), callback);
    }

    public static void unsatisfyAnswer(AndQuery aq, ResultCallback callback, int questionId,
                                       int studentId, String passwordMd5, int answerId, String reason) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", passwordMd5)
                .put("questionId", questionId)
                .put("answerId", answerId)
                .put("reason", reason);
        aq.ajaxJson(url("/question/answer/unsatisfy", chainMap), callback);
    }

    public static void sign(AndQuery aq, ResultCallback callback, int studentId, String passwordMd5) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", passwordMd5);
        aq.ajaxJson(url("/sign", chainMap), callback);
    }

    /**
     * StudentApi_1_2 overloads this with a version that adds a type and sends its fields as a map
     * instead.
     */
    public static void share(AndQuery aq, ResultCallback callback, int studentId, String passwordMd5) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", passwordMd5);
        aq.ajaxJson(url("/share", chainMap), callback);
    }

    public static void experienceRank(AndQuery aq, ResultCallback callback) {
        aq.ajaxJson(url("/experience/rank"), callback);
    }

    public static void listMessages(AndQuery aq, ResultCallback callback,
                                    long createdTime, int pageSize, int studentId) {
        ChainMap chainMap = ChainMap.create("createdTime", createdTime)
                .put("pageSize", pageSize)
                .put("studentId", studentId);
        aq.ajaxJson(url("/message/list", chainMap), callback);
    }

    public static void getCirclePosts(AndQuery aq, ResultCallback callback, long weight,
                                      int pageSize, CircleSortType sortType, long userId, UserType userType, int circleId) {
        ChainMap chainMap = ChainMap.create("sortType", sortType)
                .put("weight", weight)
                .put("pageSize", pageSize)
                .put("userId", userId)
                .put("userType", userType);
        // circleId is sent only when it is 0 or more. For example, -1 leaves the key out, while 0
        // is sent.
        if (circleId >= 0) {
            chainMap.put("circleId", circleId);
        }
        aq.ajaxJson(url("/post/list", chainMap), callback);
    }

    public static void getCirclePostsOfStudent(AndQuery aq, ResultCallback callback, long weight,
                                               int pageSize, long studentId) {
        aq.ajaxJson(url("/post/list/me", ChainMap.create("weight", weight)
                .put("pageSize", pageSize)
                .put("studentId", studentId)), callback);
    }

    public static void getCircleComments(AndQuery aq, ResultCallback callback, long createdTime,
                                         long postId, int pageSize) {
        aq.ajaxJson(url("/post/comment/list", ChainMap.create("createdTime", createdTime)
                .put("postId", postId)
                .put("pageSize", pageSize)), callback);
    }

    public static void getPostDetail(AndQuery aq, ResultCallback callback,
                                     long postId, long userId, UserType userType) {
        aq.ajaxJson(url("/post/detail", ChainMap.create("postId", postId)
                .put("userId", userId)
                .put("userType", userType)), callback);
    }

    /**
     * Works for either kind of user, taking userId and userType instead of a studentId; the fields
     * go as a map argument.
     */
    public static void praisePost(AndQuery aq, ResultCallback callback,
                                  long userId, UserType userType, String password, long postId) {
        aq.ajaxJson(url("/post/zan"), ChainMap.create("userId", userId)
                .put("userType", userType)
                .put("password", password)
                .put("postId", postId).map(), callback);
    }

    public static void postComment(AndQuery aq, ResultCallback callback,
                                   long studentId, String password, long postId,
                                   String title, UserType commentUserType, long commentUserId, String picUrl) {
        // picUrl is put with no emptiness check, unlike in the String overload of publicPost.
        ChainMap params = ChainMap.create("studentId", studentId)
                .put("password", password)
                .put("postId", postId)
                .put("title", title)
                .put("picUrl", picUrl);
        // The reply target is sent only when the id is 0 or more and the type is non-null. A
        // commentUserId of -1 or a null type sends neither key.
        if (commentUserId >= 0 && commentUserType != null) {
            params.put("commentUserType", commentUserType);
            params.put("commentUserId", commentUserId);
        }
        aq.ajaxJson(url("/post/comment/student"), params.map(), callback);
    }

    /**
     * Same shape as postComment, but the author is identified by teacherId and the request goes to
     * the teacher comment endpoint.
     */
    public static void postCommentTeacher(AndQuery aq, ResultCallback callback,
                                          long teacherId, String password, long postId,
                                          String title, UserType commentUserType, long commentUserId,
                                          String picUrl) {
        ChainMap params = ChainMap.create("teacherId", teacherId)
                .put("password", password)
                .put("postId", postId)
                .put("title", title)
                .put("picUrl", picUrl);
        if (commentUserId >= 0 && commentUserType != null) {
            params.put("commentUserType", commentUserType);
            params.put("commentUserId", commentUserId);
        }
        aq.ajaxJson(url("/post/comment/teacher"), params.map(), callback);
    }


    /**
     * The File overload always puts the image under the pic key, with no null check.
     */
    public static void publicPost(AndQuery aq, ResultCallback callback,
                                  long studentId, String password, String title, File file,
                                  int circleId) {
        ChainMap params = ChainMap.create("studentId", studentId)
                .put("password", password)
                .put("title", title)
                .put("pic", file)
                .put("circleId", circleId);
        aq.ajaxJson(url("/post/publish"), params.map(), callback);
    }

    /**
     * The String overload sends picUrl instead, and only when it is non-empty; both overloads post
     * to /post/publish.
     */
    public static void publicPost(AndQuery aq, ResultCallback callback,
                                  long studentId, String password, String title, String picUrl,
                                  int circleId) {
        ChainMap params = ChainMap.create("studentId", studentId)
                .put("password", password)
                .put("title", title)
                .put("circleId", circleId);

        if (!TextUtils.isEmpty(picUrl)) {
            params.put("picUrl", picUrl);
        }
        aq.ajaxJson(url("/post/publish"), params.map(), callback);
    }

    public static void getCommentDetail(AndQuery aq, ResultCallback callback, long postCommentId) {
        aq.ajaxJson(url("/post/comment/detail", ChainMap.create("postCommentId", postCommentId)), callback);
    }

    public static void activityEnable(AndQuery aq, ResultCallback callback) {
        aq.ajaxJson(url("/invitation/activity/enable"), callback);
    }

    public static void codeIsSubmit(AndQuery aq, ResultCallback callback) {
        aq.ajaxJson(url("/invitation/code/is/submit"), callback);
    }

    /**
     * circleId is sent unconditionally here, unlike getCirclePosts, where a negative one is left
     * out.
     */
    public static void getPostStickList(AndQuery aq, ResultCallback callback, long userId, UserType userType, int circleId) {
        ChainMap params = ChainMap.create("userId", userId)
                .put("userType", userType).put("circleId", circleId);
        aq.ajaxJson(url("/post/stick/list", params), callback);
    }

    public static void getStudentCircleList(AndQuery aq, ResultCallback callback) {
        aq.ajaxJson(url("/circle/list"), callback);
    }
}
