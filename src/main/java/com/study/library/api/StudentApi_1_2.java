/*
 * Adds more student endpoints on top of StudentApi and reuses its inherited url helpers, so these
 * actions share the same path prefix. The force-update check is the exception: it builds its path
 * without that prefix. As in StudentApi, each method packs its arguments into a ChainMap and calls
 * AndQuery.ajaxJson. Here, though, most calls pass the fields as a separate map argument rather
 * than encoding them into the URL. Passwords are expected already hashed by the caller.
 */
package com.study.library.api;

import android.text.TextUtils;

import com.study.library.api.base.ResultCallback;
import com.study.library.model.RankType;
import com.study.library.tools.SerialInfo;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.androidquery.HttpCallback;
import com.pelbeza.commons.tools.ChainMap;

import java.io.File;

import org.json.JSONObject;

public class StudentApi_1_2 extends StudentApi {
    /**
     * The File overload always sends title and adds the picture under pic only when it is
     * non-null.
     */
    public static void publishAdditionalComment(AndQuery aq, ResultCallback callback, int studentId,
                                                String passwordMD5, int answerId, String title, File pic) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", passwordMD5)
                .put("answerId", answerId)
                .put("title", title);
        if (pic != null) {
            chainMap.put("pic", pic);
        }
        aq.ajaxJson(url("/question/answer/additional/comment/publish"), chainMap.map(), callback);
    }

    /**
     * Each optional part is sent only when non-empty, and soundTime is tied to soundUrl. With an
     * empty soundUrl, a soundTime of, say, 15 is dropped too. Unlike in the File overload, title
     * may also be left out.
     */
    public static void publishAdditionalComment(AndQuery aq, ResultCallback callback, int studentId,
                                                String passwordMD5, int answerId, String title, String picUrl,
                                                String soundUrl, int soundTime) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", passwordMD5)
                .put("answerId", answerId);
        if (!TextUtils.isEmpty(title)) {
            chainMap.put("title", title);
        }
        if (!TextUtils.isEmpty(picUrl)) {
            chainMap.put("picUrl", picUrl);
        }
        if (!TextUtils.isEmpty(soundUrl)) {
            chainMap.put("soundUrl", soundUrl);
            chainMap.put("soundTime", soundTime);
        }
        aq.ajaxJson(url("/question/answer/additional/comment/publish"), chainMap.map(), callback);
    }

    /**
     * Takes a raw HttpCallback<JSONObject> instead of ResultCallback, and its paging fields go in
     * the URL rather than in a map.
     */
    public static void additionalComments(AndQuery aq, HttpCallback<JSONObject> callback,
                                          int answerId, long createdTime, int pageSize) {
        ChainMap params = ChainMap.create("answerId", answerId)
                .put("createdTime", createdTime)
                .put("pageSize", pageSize);
        aq.ajaxJson(url("/question/answer/additional/comments", params), callback);
    }

    public static void isForceUpdate(AndQuery aq, ResultCallback callback) {
        // Calls the three-argument BaseApi.url with an empty base instead of the student prefix,
        // and appends the app's version code to the path. For example, version code 12 requests
        // /common/force/update/student/12.
        aq.ajaxJson(url("", "/common/force/update/student/" + SerialInfo.getVersionCode(aq.getContext()), null), callback);
    }

    public static void answerRank(AndQuery aq, ResultCallback callback) {
        aq.ajaxJson(url("/answer/rank"), callback);
    }

    public static void goldRank(AndQuery aq, ResultCallback callback) {
        aq.ajaxJson(url("/gold/rank"), callback);
    }

    /**
     * Covers the same endpoints as experienceRank and goldRank, plus the invitation ranking. A
     * null type throws NullPointerException at the switch. A type with no case here sends no
     * request, so the callback is never called.
     */
    public static void rank(AndQuery aq, RankType type, ResultCallback callback) {
        switch (type) {
            case EXPERIENCE:
                aq.ajaxJson(url("/experience/rank"), callback);
                break;
            case GOLD:
                aq.ajaxJson(url("/gold/rank"), callback);
                break;
            case INVITATION:
                aq.ajaxJson(url("/invitation/rank"), callback);
                break;
        }
    }

    public static void publishAppraisal(AndQuery aq, ResultCallback callback, int studentId, String passwordMD5,
                                        int answerId, String content, int score) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", passwordMD5)
                .put("answerId", answerId)
                .put("content", content)
                .put("score", score);
        aq.ajaxJson(url("/question/answer/appraisal"), chainMap.map(), callback);
    }

    /**
     * Sends only studentId, as a map, with no password.
     */
    public static void freeQuestionLeft(AndQuery aq, ResultCallback callback, int studentId) {
        ChainMap chainMap = ChainMap.create("studentId", studentId);
        aq.ajaxJson(url("/question/remain/free/question"), chainMap.map(), callback);
    }

    /**
     * An overload of StudentApi.share that adds a type; unlike that version, its fields go as a
     * map argument rather than in the URL.
     */
    public static void share(AndQuery aq, ResultCallback callback, int studentId, String password, String type) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", password)
                .put("type", type);
        aq.ajaxJson(url("/share"), chainMap.map(), callback);
    }

    public static void getShareContent(AndQuery aq, ResultCallback callback) {
        aq.ajaxJson(url("/share/content"), callback);
    }

    public static void getAskedTeacherList(AndQuery aq, ResultCallback callback, int studentId) {
        ChainMap chainMap = ChainMap.create("studentId", studentId);
        aq.ajaxJson(url("/question/teacher/list"), chainMap.map(), callback);
    }

    /**
     * The quetionId parameter is sent under the questionId key.
     */
    public static void offShelveQuestion(AndQuery aq, ResultCallback callback, int studentId, String password, int quetionId) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", password)
                .put("questionId", quetionId);
        aq.ajaxJson(url("/question/off/shelves"), chainMap.map(), callback);
    }

    public static void invitationRecords(AndQuery aq, ResultCallback callback, int studentId, String password,
                                         int pageSize, long createdTime) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", password)
                .put("pageSize", pageSize)
                .put("createdTime", createdTime);
        aq.ajaxJson(url("/invitation/records"), chainMap.map(), callback);
    }

    public static void invitationInfo(AndQuery aq, ResultCallback callback, int studentId, String password) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", password);
        aq.ajaxJson(url("/invitation/info"), chainMap.map(), callback);
    }

    public static void getInvitationCode(AndQuery aq, ResultCallback callback, int studentId, String password) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", password);
        aq.ajaxJson(url("/invitation/code"), chainMap.map(), callback);
    }

    public static void submintInvitationCode(AndQuery aq, ResultCallback callback, int studentId,
                                             String password, String code) {
        ChainMap chainMap = ChainMap.create("studentId", studentId)
                .put("password", password)
                .put("code", code);
        aq.ajaxJson(url("/invitation/code/submit"), chainMap.map(), callback);
    }
}
