/*
 * Base callback for backend JSON requests that reduces every outcome to two hooks. The constructor
 * attaches device and app headers to the request. An HTTP 200 body is judged by its result or ret
 * field and passed to onResultSuccess or onResultFailed. Transform, network, 404 and 500 errors
 * are turned into a small JSON object with a result code and a msg, and that object also goes to
 * onResultFailed. Subclasses read the payload with the data helpers and the message with
 * getMsgFromData.
 */
package com.study.library.api.base;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.study.library.tools.SerialInfo;
import com.study.library.tools.ToolUtil;
import com.pelbeza.commons.androidquery.HttpCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultCallback extends HttpCallback<JSONObject> {
	public static final String RESULT = "result";
	public static final String SUCCESS = "SUCCESS";
	public static final String DATA = "data";

	/**
	 * Headers are set once per callback instance and carry version, model, device, channel and
	 * package identifiers. AQUtility must already hold a context when this runs.
	 */
	public ResultCallback() {
		header("version_code", SerialInfo.getVersionCode(AQUtility.getContext()) + "");
		header("version_name", SerialInfo.getVersionName(AQUtility.getContext()));
		header("product_model", SerialInfo.getPid());
		header("device_id", SerialInfo.getDeviceId(AQUtility.getContext()));
		header("device_id_ignore_sim", SerialInfo.getDeviceIdIgnoreSim(AQUtility.getContext()));
		header("channel", ToolUtil.getChannel(AQUtility.getContext()));
		header("package_name", AQUtility.getContext().getPackageName());
	}

	@Override
	protected void on200Success(String url, JSONObject json) {
		// Either convention counts as success: result equal to "SUCCESS", or ret equal to "1". Any
		// other body goes to onResultFailed, including one that has neither field.
		if (SUCCESS.equals(json.optString(RESULT)) || "1".equals(json.optString("ret")))
			onResultSuccess(json);
		else {
			onResultFailed(json);
		}
	}

	@Override
	protected void onTransformError(String url, AjaxStatus status) {
		JSONObject json = new JSONObject();
		try {
			json.put(RESULT, AjaxStatus.TRANSFORM_ERROR);
			json.put("msg", "TransformError");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onResultFailed(json);
	}

	@Override
	protected void onNetError(String url, AjaxStatus status) {
		JSONObject json = new JSONObject();
		try {
			json.put(RESULT, AjaxStatus.NETWORK_ERROR);
			json.put("msg", "网络未连接");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onResultFailed(json);
	}

	@Override
	protected void on404Error(String url, AjaxStatus status) {
		JSONObject json = new JSONObject();
		try {
			json.put(RESULT, 404);
			json.put("msg", "服务器未找到该接口");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onResultFailed(json);
	}

	@Override
	protected void on500Error(String url, AjaxStatus status) {
		JSONObject json = new JSONObject();
		try {
			json.put(RESULT, 500);
			json.put("msg", "服务器端错误");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onResultFailed(json);
	}

	protected static JSONObject dataAsObject(JSONObject resultObject) {
		return resultObject.optJSONObject(DATA);
	}

	protected static String dataAsString(JSONObject resultObject) {
		return resultObject.optString(DATA);
	}

	protected static JSONArray dataAsArray(JSONObject resultObject) {
		return resultObject.optJSONArray(DATA);
	}

	/**
	 * fastjson re-parses the data field from its string form. A missing field gives an empty
	 * string to parse.
	 */
	protected static <T> T dataAsBean(JSONObject resultObject, Class<T> clazz) {
		return JSON.parseObject(resultObject.optString(DATA), clazz);
	}

	protected static <T> List<T> dataAsBeans(JSONObject resultObject, Class<T> clazz) {
		return JSON.parseArray(resultObject.optString(DATA), clazz);
	}

	/**
	 * 获取返回数据中的错误信息
	 */
	protected String getMsgFromData(JSONObject resultObject) {
		// Fallback message, used when the object has no msg field or the field cannot be read as a
		// string.
		String msg = "程序发生了未知错误";
		try {
			msg = resultObject.getString("msg");
		} catch (Exception e) {
		}
		return msg;
	}

	/**
	 * 获取返回数据中的 result 字段
	 */
	protected String getResultFromData(JSONObject resultObject) {
		String result = "程序发生了未知错误";
		try {
			result = resultObject.getString(RESULT);
		} catch (Exception e) {
		}
		return result;
	}

	protected abstract void onResultSuccess(JSONObject json);

	/**
	 * Empty by default, so failures are dropped unless a subclass overrides this.
	 */
	protected void onResultFailed(JSONObject json) {

	}
}
