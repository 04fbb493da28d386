/*
 * Writes an object's string form, or "null", to the Android info log only when AndroidQuery's
 * debug flag is set, under a fixed tag or a given one.
 */
package com.study.library.tools;

import android.util.Log;

import com.androidquery.util.AQUtility;

public class LogTool {
	public static void log(Object obj){
		if(AQUtility.isDebug()){
			if(obj != null){
				Log.i("Xiaolaoshi", obj.toString());
			}else{
				Log.i("Xiaolaoshi", "null");
			}
		}
	}
	
	
	public static void log(String head,Object obj){
		if(AQUtility.isDebug()){
			if(obj != null){
				Log.i(head, obj.toString());
			}else{
				Log.i(head, "null");
			}
		}
	}
}
