/*
 * Builds request addresses for the app's backend and starts JSON requests through AndQuery.
 * switchEnv picks a static server base when the class loads, and url() puts that base in front of
 * relative paths, so every backend call goes to whichever environment is currently selected.
 * Calling switchEnv again changes the target for later calls. The two user-info lookups on
 * external services skip url() and build their full address themselves.
 */
package com.study.library.api.base;

import com.androidquery.util.AQUtility;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.androidquery.HttpCallback;
import com.pelbeza.commons.tools.ChainMap;

import org.json.JSONObject;

public abstract class BaseApi {
	/**
	 * Index of the active environment. switchEnv writes it, and debug builds read it when the
	 * class loads.
	 */
	public static int selectEvnindex = 0;
	private static String SERVER_URL;

	static {
		// Debug builds take the environment from selectEvnindex, while release builds are fixed to
		// index 0.
		if (AQUtility.isDebug()) {
			switchEnv(selectEvnindex);
		} else {
			switchEnv(0);
		}
	}

	public static String getServerUrl() {
		return SERVER_URL;
	}

	/**
	 * An index outside 0 to 4 updates selectEvnindex but leaves SERVER_URL unchanged.
	 */
	public static void switchEnv(int index) {
		selectEvnindex = index;
		switch (index) {
		case 0:
			SERVER_URL = "http://prod-server.example";
			break;
		case 1:
			SERVER_URL = "http://test-server.example";
			break;
		case 2:
			SERVER_URL = "http://192.168.1.5:8080/SolveAssistant";
			break;
		case 3:
			SERVER_URL = "http://192.168.11.103:8080";
			break;
		case 4:
			SERVER_URL = "http://192.168.1.2:8080/SolveAssistant";
			break;
		}
	}

	protected static String url(String appUrl, String action, ChainMap params) {
		StringBuilder SBuffer = new StringBuilder();
		// Relative paths get the server base in front. For example, url("",
		// "/admin/question/delete", map) gives SERVER_URL + "/admin/question/delete?" + the map's
		// query string.
		if (!appUrl.startsWith("http://")) {
			SBuffer.append(SERVER_URL);
		}
		SBuffer.append(appUrl);
		SBuffer.append(action);
		if (null != params) {
			SBuffer.append("?").append(params.params());
		}
		return SBuffer.toString();
	}

	public static void updatePushUserId(AndQuery aq, ResultCallback callback, String apiKey, String pushUserId,
			int userId, String passwordMD5) {
		ChainMap map = ChainMap.create("apiKey", apiKey).put("pushUserId", pushUserId).put("userId", userId)
				.put("password", passwordMD5);
		aq.ajaxJson(url("", "/common/push/upload/user/id", map), callback);
	}

	public static void deleteQuestion(AndQuery aq, ResultCallback callback, int questionId, String reason) {
		ChainMap map = ChainMap.create("questionId", questionId).put("reason", reason);
		aq.ajaxJson(url("", "/admin/question/delete", map), callback);
	}

	public static void getWeiboUserInfor(AndQuery aq, HttpCallback<JSONObject> callback, String accessToken,
			String uid) {
		ChainMap map = ChainMap.create("access_token", accessToken).put("uid", uid);
		// The address is already complete, so it is sent as built and does not go through url().
		String url = "https://api.weibo.com/2/users/show.json?" + map.params();
		aq.ajaxJson(url, callback);
	}

	public static void getQQUserInfor(AndQuery aq, HttpCallback<JSONObject> callback, String accessToken,
			String openid, String appKey) {
		ChainMap map = ChainMap.create("access_token", accessToken).put("openid", openid).put("oauth_consumer_key",
				appKey);
		String url = "https://graph.qq.com/user/get_user_info?" + map.params();
		aq.ajaxJson(url, callback);
	}
}
