/*
 * Subclass of AQuery's AbstractAQuery that fixes the chain type to AndQuery and adds JSON
 * shortcuts. Both ajaxJson forms call the library's ajax with JSONObject.class, one with only a
 * URL and one with a parameter map.
 */
package com.pelbeza.commons.androidquery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.androidquery.AbstractAQuery;

import java.util.Map;

import org.json.JSONObject;

public class AndQuery extends AbstractAQuery<AndQuery> {

	public AndQuery(View root) {
		super(root);
	}

	public AndQuery(Activity activity, View root) {
		super(activity, root);
	}

	public AndQuery(Context context) {
		super(context);
	}

	/**
	 * Goes through getContext(), so it relies on the context given by whichever constructor was
	 * used.
	 */
	public Resources getResources() {
		return getContext().getResources();
	}

	/**
	 * GET请求，参数已在url中
	 */
	public AndQuery ajaxJson(String url, HttpCallback<JSONObject> callback) {
		return ajax(url, JSONObject.class, callback);
	}

	/**
	 * POST请求，参数中有File时以multipart方式上传
	 */
	public AndQuery ajaxJson(String url, Map<String, ?> params, HttpCallback<JSONObject> callback) {
		return ajax(url, params, JSONObject.class, callback);
	}
}
