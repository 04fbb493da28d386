/*
 * Reports the active network as Wi-Fi, mobile or none from ConnectivityManager, and derives a
 * yes/no availability check from that result.
 */
package com.study.library.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

	
	public static final int NETWORK_TYPE_NONE = -1;
	public static final int NETWORK_TYPE_MOBILE = ConnectivityManager.TYPE_MOBILE;
	public static final int NETWORK_TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
	
	
	/**
	 * Returns NETWORK_TYPE_NONE when the context, the service or the active network is missing, or
	 * the network is not available; any other available non-Wi-Fi type, such as Ethernet, is
	 * reported as NETWORK_TYPE_MOBILE.
	 */
	public static int getNetType(Context context) {
		int netType = NETWORK_TYPE_NONE;
		if (context == null)
			return netType;
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null)
			return netType;
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		if (netInfo == null) {
			return netType;
		}
		if(!netInfo.isAvailable()){
			return netType;
		}
		int type = netInfo.getType();
		// 非 WiFi 的可用网络都按移动网络处理
		if (ConnectivityManager.TYPE_WIFI == type) {
			netType = NETWORK_TYPE_WIFI;
		} else {
			netType = NETWORK_TYPE_MOBILE;
		}
		return netType;
	}
	
	public static boolean isNetworkAvaliable(Context context){
		int netType = getNetType(context);
		if(NETWORK_TYPE_NONE != netType){
			return true;
		}
		return false;
	}
	
}
