/*
 * Records microphone audio as mono AMR narrow band at 8 kHz into one fixed file on external
 * storage, shows a full-screen dialog with a level image and seconds left, and plays the file back
 * through LocalMediaPlayer. The expected order is to construct, call start, call stop, optionally
 * call playRecord, and finally call release. start rebuilds the recorder, opens the dialog and
 * launches a timer thread. That thread sends what 1 to the handler every 200 ms and sends what 0
 * once the time limit is reached. RECODE_STATE, recodeTime and voiceValue are shared between the
 * caller's thread and the timer thread, and setDialogImage reads the last two.
 */
package com.study.library.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.study.library.R;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
	/**
	 * Passed to setAudioSamplingRate on every rebuild of the recorder.
	 */
	private static int SAMPLE_RATE_IN_HZ = 8000;// 8kHz
	private Context mContext;
	/**
	 * RECODE_ED is kept after a stop that lasted at least MIX_TIME seconds; a shorter take goes
	 * back to RECORD_NO.
	 */
	private static int RECORD_NO = 0, RECORD_ING = 1, RECODE_ED = 2;
	/**
	 * The constructor overwrites this from a string resource, and because the field is static the
	 * new value applies to every instance; the timer treats 0 as no limit.
	 */
	public static int MAX_TIME = 300; // 最长录制时间，单位秒，0为无时间限制
	public static int MIX_TIME = 1; // 最短录制时间，单位秒
	private double recodeTime = 0.0; // 录音的时间
	private double voiceValue = 0.0; // 麦克风获取的音量值
	private ImageView dialog_img;
	private MediaRecorder recorder; // 录音的类
	private Dialog dialog; // 动画效果
	/**
	 * Volatile because the timer thread's loop reads it while the caller's thread changes it.
	 */
	private volatile int RECODE_STATE = RECORD_NO; // 录音的状态
	private String path; // 录音的文件路径
	private Handler mHander;
	private TextView time_left_tv;
	private LocalMediaPlayer mediaPlayer;
	/**
	 * Each start replaces this, so an older timer thread can tell it is no longer current and
	 * exit.
	 */
	private volatile Thread timer; // the timer thread of the current take


	/**
	 * 对AudioRecorder进行初始化
	 *
	 * @param handler
	 *            传递handler对象
	 */
	public AudioRecorder(Handler handler, Activity context) {
		mHander = handler;
		mContext = context;

		// Integer.parseInt throws NumberFormatException if the resource is not a plain integer.
		MAX_TIME=Integer.parseInt(context.getResources().getString(R.string.record_max_time));
		mediaPlayer = LocalMediaPlayer.getInstance();
		// initPath must run before initRecorder, because initRecorder hands path to setOutputFile.
		initPath();
		initRecorder();
	}

	/**
	 * reset returns an existing recorder to its idle state so it can be configured again;
	 * MediaRecorder requires the source to be set before the format, and the format before the
	 * encoder.
	 */
	private void initRecorder() {
		if (recorder == null) {
			recorder = new MediaRecorder();
		} else {
			recorder.reset();
		}
		// 设置录音的声音来源
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置录制的声音的输出格式
		recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		// 设置声音的编码格式
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 声音录制频道设置: AMR narrow band is mono
		recorder.setAudioChannels(1);
		// 声音录制采样比率设置
		recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
		// If there is no SD card, path is still null here, so no output file is set; start refuses
		// to record then.
		recorder.setOutputFile(path);
	}

	/**
	 * 获取是否录制的时间
	 *
	 * @return
	 */
	public double getRecordTime() {
		return recodeTime;
	}

	/**
	 * 取得录音文件保存路径
	 *
	 * @return 录音文件的保存路径
	 */
	private String initPath() {
		// Returns the path, or "" when there is no SD card, in which case the path field stays
		// null; the constructor ignores the return value.
		if (!ToolUtil.checkSdcard()) {
			Toast.makeText(mContext, "无sd卡", Toast.LENGTH_LONG).show();
		} else {
			String PLAY_PKG = mContext.getPackageName();
			// The package name decides the folder: a name containing "teacher" uses datiba, and
			// any other name uses xiaolaoshi.
			if(PLAY_PKG.contains("teacher")){
				path = Environment.getExternalStorageDirectory() + "/datiba/voice/voice" + ".amr";
			}else{
				path = Environment.getExternalStorageDirectory() + "/xiaolaoshi/voice/voice" + ".amr";

			}

			File file = new File(path);
			// File.mkdir creates one level only, so the grandparent folder is made first and then
			// the parent, for example <ext>/datiba and then <ext>/datiba/voice.
			if (!file.getParentFile().getParentFile().exists()) {
				file.getParentFile().getParentFile().mkdir();
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdir();
			}
			return path;
		}
		return "";
	}

	/**
	 * 删除旧的录音文件
	 */
	public void deleteOldFile() {
		// Expects path to be set; start calls this only after checking that path is not empty.
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 获取当前录音文件的路径
	 *
	 * @return
	 */
	public String getRecordPath() {
		return path;
	}

	/**
	 * 判断录音文件是否存在
	 *
	 * @return
	 */
	public boolean soundExist() {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 开始录音
	 *
	 * @throws IOException
	 */
	public void start() throws IOException {
		// Calling start again while recording does nothing. The old file is deleted and the
		// recorder rebuilt so each take overwrites the same path. Without an SD card, or when the
		// recorder fails to start, it throws and stays idle with no dialog.
		if (RECODE_STATE != RECORD_ING) {
			if (TextUtils.isEmpty(path)) {
				throw new IOException("无sd卡");
			}
			// Stops any playback of the previous take before its file is deleted.
			stopPlayRecord();
			showVoiceDialog();
			RECODE_STATE = RECORD_ING;
			try {
				deleteOldFile();
				initRecorder();
				recorder.prepare();
				recorder.start();
			} catch (IOException | RuntimeException e) {
				RECODE_STATE = RECORD_NO;
				dialog.dismiss();
				throw e;
			}
			// The timer starts only after recorder.start succeeds, so a failed start leaves no
			// thread running.
			startTimerThread();
		}
	}

	/**
	 * 停止录音
	 *
	 * @throws IOException
	 */
	public void stop() throws IOException {
		// dialog is created by the first start, so stop needs a prior start; the dialog is closed
		// even when no take is running.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		if (RECODE_STATE == RECORD_ING) {
			// Leaving RECORD_ING ends the timer loop, and recodeTime keeps the take's length; for
			// example, 0.8 s is below MIX_TIME 1 and the state drops to RECORD_NO, but nothing
			// here deletes the file.
			RECODE_STATE = RECODE_ED;
			voiceValue = 0.0;
			recorder.stop();
			if(getRecordTime() < MIX_TIME){
				RECODE_STATE = RECORD_NO;
			}
		}
	}

	/**
	 * 释放已经录好的音频资源
	 */
	public void release() {
		// A take still running ends here: its timer thread stops and its dialog closes.
		RECODE_STATE = RECORD_NO;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Drops the context, recorder and player, so recording or playing again needs a new
		// AudioRecorder.
		mContext=null;
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if(mediaPlayer!=null){
			mediaPlayer.stopPlaySound();
			mediaPlayer=null;
		}
	}

	/**
	 * 取得麦克风的音量值
	 *
	 * @return
	 */
	public double getAmplitude() {
		if (recorder != null){
			// MediaRecorder.getMaxAmplitude returns the peak since the previous call, from 0 to
			// 32767, so each tick reads the loudest sample of the last 200 ms.
			return recorder.getMaxAmplitude();
		}
		else
			return 0;
	}

	/**
	 * 启动一个线程来计算录音时间，如果到了最大值就发送一个消息
	 */
	private void startTimerThread() {
		timer = new Thread(new Runnable() {

			public void run() {
				// Reset inside the thread, so the count of each take starts at zero.
				recodeTime = 0.0;
				while (RECODE_STATE == RECORD_ING) {
					// With MAX_TIME 300, roughly 1500 ticks of 0.2 are needed; after that, each
					// pass sends what 0 without sleeping until the state leaves RECORD_ING.
					if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
						mHander.sendEmptyMessage(0);
					} else {
						try {
							Thread.sleep(200);
							// A thread outlived by a newer take (stop, then start within 0.2 s)
							// ends here and counts nothing.
							if (timer != Thread.currentThread()) {
								break;
							}
							recodeTime += 0.2;
							// The state is checked again after the sleep so that no amplitude is
							// read or message sent once stop has run.
							if (RECODE_STATE == RECORD_ING) {
								voiceValue = getAmplitude();
								mHander.sendEmptyMessage(1);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		timer.start();
	}

	/**
	 * 修改录音的dialog
	 */
	public void setDialogImage() {
		// Truncates toward zero: MAX_TIME 300 and recodeTime 12.4 give 287.6, which is shown as
		// 287s.
		int leftTime = (int) (MAX_TIME - recodeTime);
		time_left_tv.setText(leftTime + "s");
		// The amplitude is scaled to the range 0 to 14; for example, 16384 / 32768 = 0.5, times 14
		// is 7, which shows record_animate_07, while levels 0 and 1 share image 01.
		double ratio = voiceValue / 32768;
		// 相当于按下的音量大小 * 分贝
		double db = 14 * ratio;// 分贝 --> 0DB-14DB
		// 设置音量如何显示
		switch ((int) db) {
			case 0:
			case 1:
				dialog_img.setImageResource(R.drawable.record_animate_01);
				break;
			case 2:
				dialog_img.setImageResource(R.drawable.record_animate_02);
				break;
			case 3:
				dialog_img.setImageResource(R.drawable.record_animate_03);
				break;
			case 4:
				dialog_img.setImageResource(R.drawable.record_animate_04);
				break;
			case 5:
				dialog_img.setImageResource(R.drawable.record_animate_05);
				break;
			case 6:
				dialog_img.setImageResource(R.drawable.record_animate_06);
				break;
			case 7:
				dialog_img.setImageResource(R.drawable.record_animate_07);
				break;
			case 8:
				dialog_img.setImageResource(R.drawable.record_animate_08);
				break;
			case 9:
				dialog_img.setImageResource(R.drawable.record_animate_09);
				break;
			case 10:
				dialog_img.setImageResource(R.drawable.record_animate_10);
				break;
			case 11:
				dialog_img.setImageResource(R.drawable.record_animate_11);
				break;
			case 12:
				dialog_img.setImageResource(R.drawable.record_animate_12);
				break;
			case 13:
				dialog_img.setImageResource(R.drawable.record_animate_13);
				break;
			case 14:
				dialog_img.setImageResource(R.drawable.record_animate_14);
				break;
			default:
				break;
		}
	}

	/**
	 * 显示录音的dialog
	 */
	private void showVoiceDialog() {
		// A new dialog is built on every start; requestWindowFeature has to come before
		// setContentView.
		dialog = new Dialog(mContext, R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.my_dialog);
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		time_left_tv = (TextView) dialog.findViewById(R.id.time_left_tv);
		time_left_tv.setText(MAX_TIME + "s");

		dialog.show();
	}

	/**
	 * 播放录音文件
	 * @param playImg
	 */
	public void playRecord(ImageView playImg){
		// Does nothing when there is no path or no recorded file.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				mediaPlayer.playSound(playImg, getRecordPath());
			}
		}
	}

	/**
	 * 停止播放录音文件
	 */
	public void stopPlayRecord(){
		// Null-checked because release clears mediaPlayer.
		if(mediaPlayer != null){
			mediaPlayer.stopPlaySound();
		}
	}


	/**
	 * Shows a centered custom toast with an image above white 14 sp text on the record_bg
	 * background.
	 */
	public void showWarnToast() {
		Toast toast = new Toast(mContext);
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(R.drawable.voice_to_short);
		TextView mTv = new TextView(mContext);
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.record_bg);

		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
}
