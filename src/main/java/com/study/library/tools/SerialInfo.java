package com.study.library.tools;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device and app details sent with every request. No method throws or returns null; a null
 * context gives 0 or empty parts.
 */
public class SerialInfo {

	private static String deviceId;
	private static String deviceIdIgnoreSim;

	public static int getVersionCode(Context context) {
		return ToolUtil.getVerCode(context);
	}

	public static String getVersionName(Context context) {
		String versionName = ToolUtil.getVerName(context);
		return versionName == null ? "" : versionName;
	}

	public static String getPid() {
		return Build.MANUFACTURER + " " + Build.MODEL + " - " + Build.VERSION.RELEASE;
	}

	public static String getSDkVersion() {
		return "Android-" + Build.VERSION.SDK_INT;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * UUID made from ANDROID_ID, IMEI and SIM serial; cached once a context was given.
	 */
	public static String getDeviceId(Context context) {
		if (deviceId != null) return deviceId;
		String id = uuid(getAndroidId(context) + getImei(context) + getSimSerial(context));
		if (context != null) deviceId = id;
		return id;
	}

	/**
	 * As getDeviceId, without the SIM serial, so it survives a SIM change.
	 */
	public static String getDeviceIdIgnoreSim(Context context) {
		if (deviceIdIgnoreSim != null) return deviceIdIgnoreSim;
		String id = uuid(getAndroidId(context) + getImei(context));
		if (context != null) deviceIdIgnoreSim = id;
		return id;
	}

	private static String uuid(String parts) {
		return UUID.nameUUIDFromBytes(parts.getBytes()).toString();
	}

	private static String getAndroidId(Context context) {
		try {
			String s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	// From Android 10 these two throw SecurityException for ordinary apps.
	private static String getImei(Context context) {
		try {
			String s = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	private static String getSimSerial(Context context) {
		try {
			String s = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}
}
