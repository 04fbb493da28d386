package com.study.library.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * One preferences file for the whole app; lists are kept as JSON text.
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "config";

	private static SharedPreferencesUtil sharedPreferencesUtil;
	private SharedPreferences sp;

	private SharedPreferencesUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		if (sharedPreferencesUtil == null) {
			sharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		return sharedPreferencesUtil;
	}

	/**
	 * Null when the key is absent.
	 */
	public String getString(String key) {
		return sp.getString(key, null);
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * Never null: an absent or unparsable value gives a new empty list.
	 */
	public <T> List<T> getList(String key, Class<T> clazz) {
		List<T> list = null;
		try {
			list = JSON.parseArray(getString(key), clazz);
		} catch (Exception e) {
		}
		return list == null ? new ArrayList<T>() : list;
	}

	public void saveList(String key, List<?> list) {
		saveString(key, JSON.toJSONString(list));
	}
}
