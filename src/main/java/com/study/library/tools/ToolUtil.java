/*
 * Static Android helpers with no instance state, apart from screen width and height cached in two
 * static fields the first time they are read. They cover package and signature lookups, timestamp
 * formatting, reading streams into strings and MD5 hex digests, screen size and dp/px conversion,
 * regex checks on input, and shrinking images to JPEG bytes. They also pull Question and
 * AdditionalComment objects out of a Message's JSON description. The ad and charge switches depend
 * on the channel read from manifest meta-data plus MobclickAgent online config params:
 * updateToThumb falls back to updateOtherApp, which asks isAdOpen (channel and version code)
 * before showing a dialog that starts DownloadService.
 */
package com.study.library.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.study.library.dialog.DialogUtil;
import com.study.library.model.AdditionalComment;
import com.study.library.model.Message;
import com.study.library.model.Question;
import com.study.library.service.DownloadService;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ToolUtil {
	/**
	 * 检测其他apk是否已安装
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isInstallApk(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// the catch leaves null and the method returns false.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	/**
	 * 把long时间转换String
	 * 
	 * @param timestampSeconds
	 * @return
	 */
	public static String getDate(long timestampSeconds) {
		// The argument is in seconds and Date wants milliseconds, so 1 becomes 1000; the pattern
		// is applied in the device's default time zone.
		Long timestamp = timestampSeconds * 1000;
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
		return date;
	}

	/**
	 * 把long时间转换String
	 * 
	 * @param timestampMillis
	 * @return
	 */
	public static String getDateWithOut1000(long timestampMillis) {
		// Same output format as getDate, but the value is already in milliseconds and is used
		// unscaled.
		Long timestamp = timestampMillis;
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
		return date;
	}

	/**
	 * 输入流转为字符串
	 * 
	 * @param inputStream
	 * @return String
	 */
	public static String inStream2String(InputStream inputStream) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len = 0;
		// Copies 1024 bytes at a time until read returns -1; the stream is not closed here, so the
		// caller owns it, and the bytes are decoded with the platform default charset.
		while ((len = inputStream.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		return new String(baos.toByteArray());
	}

	/**
	 * 检查当前手机是否支持sdcard
	 * 
	 * @return
	 */
	public static boolean checkSdcard() {
		String flag = Environment.getExternalStorageState();
		// True only when storage is mounted and its root is writable, so a read-only mount returns
		// false.
		if (android.os.Environment.MEDIA_MOUNTED.equals(flag) && (Environment.getExternalStorageDirectory().canWrite())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断网络连接
	 */
	public static boolean isConnectToNetwork(Context context) {
		// A null context yields false instead of throwing.
		if (context == null) {
			return false;
		}
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network; otherwise it must be both available
		// and connected.
		if (info != null && info.isAvailable() && info.isConnected()) {
			return true;
		}
		return false;
	}

	public static String hexString(byte[] bytes) {
		// BigInteger(1, ...) reads the bytes as a positive magnitude, and the width of two digits
		// per byte keeps leading zeros: {0x0A, 0x01} gives 2561, hex "a01", padded to "0a01".
		return String.format("%0" + (bytes.length << 1) + "x", new BigInteger(1, bytes));
	}

	public static String md5(InputStream inputStream) {
		String retStr = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int byteCount;
			// Feeds the digest in 8192-byte chunks and stops when read returns zero or less; an
			// IOException is rethrown unchecked, a missing algorithm leaves "", and the stream
			// stays open.
			while ((byteCount = inputStream.read(buffer)) > 0) {
				digest.update(buffer, 0, byteCount);
			}
			retStr = hexString(digest.digest());
		} catch (IOException ioException) {
			throw new RuntimeException(ioException);
		} catch (NoSuchAlgorithmException e) {
		}
		return retStr;
	}

	/**
	 * 求md5值
	 * 
	 * @param text
	 * @return
	 */
	public static String md5(String text) {
		// For null or empty text the fixed string "playUrl is null" is returned instead of a
		// digest; other text is hashed from its default-charset bytes.
		if (text == null || "".equalsIgnoreCase(text)) {
			return "playUrl is null";
		}
		return md5(new ByteArrayInputStream(text.getBytes()));
	}

	/**
	 * Zero means "not read yet"; the first context's display size is kept for the life of the
	 * process, so later rotations do not change it.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;

	public static int getScreenWidth(Context context) {
		if (screenWidth == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	public static int getScreenHeight(Context context) {
		if (screenHeight == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}

	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 5px at density 1.5 gives 3.33 + 0.5 = 3.83, truncated to 3dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 验证邮箱地址是否正确
	 * 
	 * @param email
	 * @return
	 */
	public static boolean verifiEmail(String email) {
		boolean verfiStatus = false;
		// Allows surrounding whitespace, a local part of word characters with optional dot-joined
		// word/hyphen groups, domain labels joined by '-' or '.', and a letters-only final label;
		// "a.b@x-y.com" matches, and a null email throws from matcher.
		String check = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		matcher.matches();
		verfiStatus = matcher.matches();
		return verfiStatus;
	}

	/**
	 * 验证nickname是否正确
	 * 
	 * @param nickName
	 * @return
	 */
	public static boolean verifiNickName(String nickName) {
		boolean verfiStatus = false;
		// One or more underscores, ASCII letters, digits, or ideographs in the U+4E00–U+9FA5
		// range; "张_3" matches, "a b" does not.
		String check = "^[_A-Za-z0-9\u4e00-\u9fa5]+$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(nickName);
		matcher.matches();
		verfiStatus = matcher.matches();
		return verfiStatus;
	}

	/**
	 * 验证手机号是否正确
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean verifiPhone(String phone) {
		boolean verfiStatus = false;
		// 共11位，第二位限制为3、4、5、8
		String check = "^(1[3|4|5|8][0-9])\\d{8}$";
		Pattern regex = Pattern.compile(check);
		// matches() must cover the whole string, so "13812345678" passes (three leading characters
		// plus eight digits) while a twelve-digit string fails.
		Matcher matcher = regex.matcher(phone);
		verfiStatus = matcher.matches();
		return verfiStatus;
	}

	/**
	 * 获得系统版本号
	 */
	public static String getSimpleSystemVersion() {
		// SDK holds the API level as text, so level 19 yields "Android19".
		String phoneVersion = android.os.Build.VERSION.SDK;
		return ("Android" + phoneVersion);
	}

	/**
	 * 获得SIM卡信息
	 */
	public static String isSimExist(Context context) {
		String mString = "";
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mTelephonyManager.getSimState();
		// Only the ready state returns "1"; the other listed states return a Chinese description,
		// and any unlisted state returns "".
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			mString = "检测不到SIM卡";
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			mString = "未知状态";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			mString = "需要PIN解锁";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			mString = "需要PUN解锁";
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			mString = "需要NetworkPIN解锁";
			break;
		case TelephonyManager.SIM_STATE_READY:
			mString = "1";
			break;
		}
		return mString;
	}

	/**
	 * 压缩图片
	 * 
	 * @param photobyte
	 * @return
	 */
	public static byte[] imageZoom32(byte[] photobyte) {
		if (photobyte == null || photobyte.length == 0) {
			return photobyte;
		}
		try {
			Bitmap bit = BitmapFactory.decodeByteArray(photobyte, 0, photobyte.length);
			// Center-crops to a 150x150 thumbnail and recycles the full-size decode; if anything
			// throws, for example undecodable bytes, the input bytes come back unchanged.
			bit = ThumbnailUtils.extractThumbnail(bit, 150, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			// 压缩格式
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes the thumbnail as JPEG at quality 70.
			bit.compress(Bitmap.CompressFormat.JPEG, 70, baos);
			photobyte = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
		}
		return photobyte;
	}

	public static byte[] imageZoom32(Bitmap sourceBitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] photobyte = baos.toByteArray();
		// The integer division happens before widening, so 40,000 bytes counts as 39 KB.
		double len = photobyte.length / 1024;// 或获取到bitmap的大小单位为kb
		if (len > 32) {// 大于32k就压缩
			// Dividing each side by sqrt(KB/32) scales the pixel area by 32/KB: 128 KB gives ratio
			// 4, so 800x600 becomes 400x300. JPEG size does not track area exactly, so about 32 KB
			// is only a target.
			double aspectRatio = len / 32;
			float matrixX = (float) (sourceBitmap.getWidth() / Math.sqrt(aspectRatio));
			float matrixY = (float) (sourceBitmap.getHeight() / Math.sqrt(aspectRatio));
			float width = sourceBitmap.getWidth();
			float height = sourceBitmap.getHeight();
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			float scaleWidth = matrixX / width;
			float scaleHeight = matrixY / height;
			// RECREATE THE NEW BITMAP
			matrix.postScale(scaleWidth, scaleHeight);
			// The matrix scales the whole source region and filter=true smooths it; the reset
			// stream is then refilled with the smaller image at quality 100.
			Bitmap newbm = Bitmap.createBitmap(sourceBitmap, 0, 0, (int) width, (int) height, matrix, true);
			baos.reset();
			newbm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			photobyte = baos.toByteArray();
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return photobyte;
		} else {
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return photobyte;
		}
	}

	public static boolean isChineseChar(char charName) {
		String tempName = String.valueOf(charName);
		// True when the character encodes to more than one byte in the default charset; under
		// UTF-8 that includes any non-ASCII character, such as 'é'.
		return tempName.getBytes().length > 1 ? true : false;
	}

	public static boolean isTrue(String text) {
		// The checks are case-sensitive, so "FALSE", "0" and "Null" all count as true.
		if (text == null || text.equals("") || text.equals("null") || text.equals("false")) {
			return false;
		}
		return true;
	}

	/**
	 * 获取版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getVerCode(Context context) {
		// Stays -1 if the package lookup fails.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
		} catch (Exception e) {

		}
		return verCode;
	}

	/**
	 * 获取版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVerName(Context context) {
		// Stays "" if the package lookup fails.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return verName;
	}

	public static Question getQuestionFromMessage(Message message) {
		String descriStr = message.getDescription();
		Question question = null;
		// Null comes back when the description is empty, the "question" value is empty or missing,
		// or that value fails to parse; invalid JSON in the description itself is not caught here
		// and propagates.
		if (!TextUtils.isEmpty(descriStr)) {
			com.alibaba.fastjson.JSONObject json = JSON.parseObject(descriStr);
			String questionStr = json.getString("question");
			if (!TextUtils.isEmpty(questionStr)) {
				try {
					question = JSON.parseObject(questionStr, Question.class);
				} catch (Exception e) {
				}
			}
		}
		return question;
	}

	/**
	 * Same steps as getQuestionFromMessage, using the "additionalComment" key and the
	 * AdditionalComment class.
	 */
	public static AdditionalComment getAdditionalCommentFromMessage(Message message) {
		String descriStr = message.getDescription();
		AdditionalComment additionalComment = null;
		if (!TextUtils.isEmpty(descriStr)) {
			com.alibaba.fastjson.JSONObject json = JSON.parseObject(descriStr);
			String additionalCommentStr = json.getString("additionalComment");
			if (!TextUtils.isEmpty(additionalCommentStr)) {
				try {
					additionalComment = JSON.parseObject(additionalCommentStr, AdditionalComment.class);
				} catch (Exception e) {
				}
			}
		}
		return additionalComment;
	}

	public static String getMsg(JSONObject json) {
		String s = "未知错误";
		try {
			// org.json's getString throws when "msg" is missing, so the default text is returned
			// then, and also for a null json.
			s = String.valueOf(json.getString("msg"));
		} catch (Exception e) {
		}
		return s;
	}

	public static String getMsgType(JSONObject json) {
		String s = "未知错误";
		try {
			// optString returns "" for a missing "result", so the default text survives only when
			// json is null and the call throws.
			s = json.optString("result");
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * @description:获取设备信息SDK版本,型号,应用版本名
	 * @return 设备信息
	 */
	public static String geDeviceInfo(Context ctx) {
		StringBuffer deviceInfo = new StringBuffer();
		// Builds "sdkVersion/model/versionName" from SerialInfo's values.
		deviceInfo.append(SerialInfo.getSDkVersion()).append("/");
		deviceInfo.append(SerialInfo.getPhoneModel()).append("/");
		deviceInfo.append(SerialInfo.getVersionName(ctx));
		return deviceInfo.toString();
	}

	/**
	 * * 通过Uri获取路径
	 * 
	 * @param contentURI
	 * @param context
	 * @return path
	 */
	public static String getRealPathFromURI(Uri contentURI, Activity context) {
		String result = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = context.managedQuery(contentURI, proj, null, null, null);
			if (cursor == null) {
				result = null;
			} else {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				result = cursor.getString(column_index);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 缩略图md5
	 * 
	 * @return
	 */
	public static String getPackageMD5Thumb() {
		// Returns a fixed 32-character hex string; no computation is done.
		return "49c6beb2c31317f5428d2a0187584c7a";
	}

	/**
	 * 学生端md5
	 * 
	 * @return
	 */
	public static String getPackageMD5Student() {
		return "5a4cefcb146a9d3f349db4a95ccee6f8";
	}

	/**
	 * 老师端md5
	 * 
	 * @return
	 */
	public static String getPackageMD5Teacher() {
		return "2f3080bdd839d6e216968e753cdd8a11";
	}

	/**
	 * 缩略图签名md5
	 * 
	 * @param context
	 * @return
	 */
	public static String getSingInfoMD5Thumb(Context context) {
		return getSingInfoMD5(context, "com.muyu.thumb");
	}

	/**
	 * 老师端签名md5
	 * 
	 * @param context
	 * @return
	 */
	public static String getSingInfoMD5Teacher(Context context) {
		return getSingInfoMD5(context, "com.study.teacher");
	}

	/**
	 * 学生端签名md5
	 * 
	 * @param context
	 * @return
	 */
	public static String getSingInfoMD5Student(Context context) {
		return getSingInfoMD5(context, "com.study.student");
	}

	/**
	 * 获取签名md5
	 * 
	 * @param context
	 * @return
	 */
	public static String getSingInfoMD5(Context context, String packageName) {
		String s = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature sign = packageInfo.signatures[0];
			// Only the first signature is hashed; a missing package or any other failure returns
			// "".
			s = MD5.md5(sign.toByteArray());
		} catch (Exception e) {
		}
		return s;
	}

	public static String getChannel(Context context) {
		// Reads the manifest meta-data key UMENG_CHANNEL; null when it is absent.
		return getMetaDataValue("UMENG_CHANNEL", context);
	}

	/**
	 * 获取clientApp
	 * 
	 * @return
	 */
	public static String getClientApp(String appName, Context context) {
		// Dots become underscores and a double underscore joins the parts: "Foo" with "a.b.c"
		// gives "Foo__a_b_c".
		String packageName = context.getApplicationContext().getPackageName().replaceAll("\\.", "_");
		return appName + "__" + packageName;
	}

	public static String getMetaDataValue(String name, Context context) {
		String value = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				// A missing key makes get(name) return null, and the NullPointerException is
				// caught, so null is returned; numeric meta-data comes back as its text.
				value = applicationInfo.metaData.get(name).toString();
			}
		} catch (Exception e) {
		}
		return value;
	}

	public static void updateToThumb(Context context, String title) {
		// Launches the thumb app if it is installed; otherwise hands off to the ad-driven download
		// prompt.
		if (ToolUtil.isInstallApk(context, "com.muyu.thumb")) {
			Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage("com.muyu.thumb");
			context.startActivity(LaunchIntent);
		} else {
			updateOtherApp(context, title);
		}
	}

	/**
	 * 是否开启广告
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAdOpen(Context context) {
		boolean flag = false;
		try {
			String channel = ToolUtil.getChannel(context);
			if (!TextUtils.isEmpty(channel)) {
				// Boolean.valueOf is true only for "true", ignoring case, so a missing param reads
				// as false.
				boolean adOpen = Boolean.valueOf(MobclickAgent.getConfigParams(context, "update_ad_open"));
				if (adOpen) {
					// The ad stays on while the installed versionCode is at or below the
					// per-channel config: a config of "25" with versionCode 24 gives true, and 26
					// gives false; a missing or non-numeric value throws, is caught, and gives
					// false.
					int versionCode = Integer.valueOf(MobclickAgent.getConfigParams(context, "update_ad_versioncode_" + channel));
					int nowVersionCode = ToolUtil.getVerCode(context);
					if (nowVersionCode <= versionCode) {
						flag = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 是否可支付
	 * @param context
	 * @return
	 */
	public static boolean isChargeOpen(Context context) {
		String channel = ToolUtil.getChannel(context);
		// The "mySite" channel is always chargeable without checking config; an empty channel is
		// not, and any other channel needs open_charge_<channel> to read "true".
		if ("mySite".equals(channel)) {//官网支付开启
			return true;
		}
		if (TextUtils.isEmpty(channel)) {
			return false;
		}
		boolean chargeOpen = Boolean.valueOf(MobclickAgent.getConfigParams(context, "open_charge_" + channel));
		return chargeOpen;
	}

	public static void updateOtherApp(final Context context, String title) {
		final String updateAdPackageName = MobclickAgent.getConfigParams(context, "update_ad_package_name");
		// Stops when no target package is configured; the prompt appears only if that package is
		// not installed, isAdOpen is true, and the URL, name and message params are all non-empty.
		if (TextUtils.isEmpty(updateAdPackageName)) {
			return;
		}
		boolean installApk = ToolUtil.isInstallApk(context, updateAdPackageName);
		if (!installApk) {
			boolean adOpen = ToolUtil.isAdOpen(context);
			if (adOpen) {
				final String downloadUrl = MobclickAgent.getConfigParams(context, "update_ad_url");
				final String appName = MobclickAgent.getConfigParams(context, "update_ad_name");
				String update_ad_msg = MobclickAgent.getConfigParams(context, "update_ad_msg");

				if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(update_ad_msg)) {
					// 保存时间
					SharedPreferencesUtil.getInstance(context).saveString("ad_show_time", "" + System.currentTimeMillis());
					DialogUtil.showAlertDialog(context, title, update_ad_msg, "升级", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// DownloadService receives the URL and the display name as the
							// "download_url" and "file_name" extras and is started through the
							// application context.
							Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
							intent.putExtra("download_url", downloadUrl);
							intent.putExtra("file_name", appName);
							context.getApplicationContext().startService(intent);
							Toast.makeText(context, appName + " 开始下载!", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}, "放弃", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining only closes the dialog; the saved show time is kept.
							dialog.dismiss();
						}
					});
				}
			}
		}
	}
}
