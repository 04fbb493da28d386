/*
 * Adapts AQuery's single callback into per-status hooks that subclasses override; every hook is
 * empty by default.
 */
package com.pelbeza.commons.androidquery;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * 按状态码分发结果：先调用onComplete，再调用对应状态码的方法；其他状态码只调用onComplete
 */
public abstract class HttpCallback<T> extends AjaxCallback<T> {

	@Override
	public void callback(String url, T object, AjaxStatus status) {
		// Runs for every response, before any status hook and also for codes not handled below.
		onComplete(url, object);
		// Codes outside these five cases, such as 401 or 403, reach only onComplete.
		switch (status.getCode()) {
		case 200:
			// A 200 with a null object counts as a transform error, not as success.
			if (object != null) {
				on200Success(url, object);
			} else {
				onTransformError(url, status);
			}
			break;
		case AjaxStatus.NETWORK_ERROR:
			onNetError(url, status);
			break;
		case AjaxStatus.TRANSFORM_ERROR:
			onTransformError(url, status);
			break;
		case 404:
			on404Error(url, status);
			break;
		case 500:
			on500Error(url, status);
			break;
		}
	}

	/**
	 * 每次请求返回时调用
	 */
	protected void onComplete(String url, T object) {
	}

	protected void on200Success(String url, T object) {
	}

	protected void onNetError(String url, AjaxStatus status) {
	}

	protected void onTransformError(String url, AjaxStatus status) {
	}

	protected void on404Error(String url, AjaxStatus status) {
	}

	protected void on500Error(String url, AjaxStatus status) {
	}
}
