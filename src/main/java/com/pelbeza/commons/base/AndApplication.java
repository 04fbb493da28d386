package com.pelbeza.commons.base;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.androidquery.util.AQUtility;

public class AndApplication extends Application {
	/**
	 * 当前在前台的Activity，由BaseActivity在onResume/onPause中设置和清除
	 */
	public static Activity topActivity;

	/**
	 * Subclasses that override onCreate must call super, so AQuery is configured before any
	 * request is sent.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// debug flag first: BaseApi reads it once when it is loaded
		AQUtility.setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		// ResultCallback reads AQUtility.getContext() for every request
		AQUtility.setContext(this);
	}
}
