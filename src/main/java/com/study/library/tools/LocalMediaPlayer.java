/*
 * Plays one sound at a time through one shared MediaPlayer, using the AnimationDrawable of the
 * tapped ImageView as the playing indicator. The public playSound compares the URL with the
 * recorded nowPlaySoundUrl to switch sounds, restart, or stop. The private playSound resets and
 * prepares the player: asynchronously behind an optional ProgressBar for http or https URLs,
 * synchronously otherwise. The recorded URL, animation and bar are read later by the listeners and
 * by stopPlaySound, and each stop path shows frame index 2 before stopping the animation.
 */
package com.study.library.tools;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class LocalMediaPlayer {

	private static LocalMediaPlayer mLocalMediaPlayer;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable nowAnimationDrawable;
	private ProgressBar nowProgressBar;
	/**当前播放的音频地址**/
	private String nowPlaySoundUrl;
	
	private LocalMediaPlayer(){
		
	}
	
	/**
	 * Creates the instance on first call; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static synchronized LocalMediaPlayer getInstance(){
		if(mLocalMediaPlayer == null){
			mLocalMediaPlayer = new LocalMediaPlayer();
		}
		return mLocalMediaPlayer;
	}
	
	/**
	 * @Description 播放语音
	 * @param playImg
	 * @param SoundUrl
	 */
	public void playSound(final ImageView playImg,final String SoundUrl) {
		playSound(playImg, SoundUrl, null);
	}
	
	
	/**
	 * @Description 播放语音
	 * @param playImg
	 * @param SoundUrl
	 * @param bar
	 */
	public void playSound(final ImageView playImg,final String SoundUrl,ProgressBar bar) {
		if(!TextUtils.isEmpty(SoundUrl)){
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
			}
			// The ImageView's drawable must be an AnimationDrawable, or the cast throws
			// ClassCastException.
			AnimationDrawable rocketAnimation = (AnimationDrawable)playImg.getDrawable();
			if (!SoundUrl.equals(nowPlaySoundUrl)) {// 如果点击的音频不是正在播放 的音频，则停止当前的播放
				// Also taken on the first call, when nothing is recorded; the previous animation
				// and bar are cleared before the new sound is set up.
				mediaPlayer.stop();
				stopAnimation(nowAnimationDrawable);
				if(nowProgressBar != null){
					nowProgressBar.setVisibility(ProgressBar.GONE);
				}
				playSound(SoundUrl,rocketAnimation,bar);
			}else{// 同一音频
				if (!mediaPlayer.isPlaying()) {//未播放
					playSound(SoundUrl,rocketAnimation,bar);
				} else {// 正在播放
					// The URL stays recorded, so the next tap on it takes the not-playing branch
					// and plays it again from the start.
					mediaPlayer.stop();
					rocketAnimation.selectDrawable(2);//选定关键帧
					rocketAnimation.stop();//停止关键帧动画
				}
			}
		}
	}
	
	
	/**
	 * Resets the shared player, then records the new URL, progress bar and animation as the
	 * current ones. An exception during setup or a synchronous prepare stops the animation, so
	 * nothing plays and no error reaches the caller.
	 */
	private void playSound(String SoundUrl,AnimationDrawable rocketAnimation,ProgressBar progressBar) {
		// Returns the player to its idle state, which setDataSource needs after an earlier stop or
		// playback.
		mediaPlayer.reset();
		try{
			mediaPlayer.setDataSource(SoundUrl);
			// The current fields change only after setDataSource succeeds, so a bad URL leaves the
			// previous ones in place.
			nowPlaySoundUrl = SoundUrl;
			nowProgressBar  = progressBar;
			nowAnimationDrawable = rocketAnimation;
			
			if(SoundUrl.contains("http://") || SoundUrl.contains("https://")){//网络请求，需要先准备
				if(progressBar != null){
					progressBar.setVisibility(ProgressBar.VISIBLE);
				}
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if(nowProgressBar != null){
							nowProgressBar.setVisibility(ProgressBar.GONE);
						}
						// Reads the fields rather than the arguments, and stopPlaySound clears
						// them, so a prepare that finishes after stopPlaySound neither animates
						// nor plays.
						startAnimation(nowAnimationDrawable);
						if(mediaPlayer != null && !TextUtils.isEmpty(nowPlaySoundUrl)){
							mediaPlayer.start();
						}
					}
				});
			}else{
				rocketAnimation.start();
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
			
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(nowAnimationDrawable != null){
						nowAnimationDrawable.selectDrawable(2);//选定关键帧
						nowAnimationDrawable.stop();
					}
				}
			});
		}catch(Exception ex){
			stopAnimation(rocketAnimation);
		}
	}

	private void stopAnimation(AnimationDrawable rocketAnimation) {
		if(rocketAnimation != null){
			rocketAnimation.selectDrawable(2);//选定关键帧
			rocketAnimation.stop();//停止关键帧动画
		}
	}
	
	/**
	 * Static variant for callers holding only the ImageView; it also sets the animation to
	 * one-shot.
	 */
	public static void stopAnimation(ImageView playImageView) {
		if(playImageView != null){
			AnimationDrawable rocketAnimation = (AnimationDrawable)playImageView.getDrawable();
			rocketAnimation.setOneShot(true);
			rocketAnimation.selectDrawable(2);//选定关键帧
			rocketAnimation.stop();//停止关键帧动画
		}
	}
	
	private void startAnimation(AnimationDrawable rocketAnimation) {
		if(rocketAnimation != null){
			rocketAnimation.setOneShot(false);
			rocketAnimation.start();
		}
	}

	/**
	 * Clearing the recorded URL makes a later tap on the same URL count as a new sound.
	 */
	public void stopPlaySound(){
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			stopAnimation(nowAnimationDrawable);
			this.nowAnimationDrawable = null;
			this.nowPlaySoundUrl      = null;
			if(nowProgressBar != null){
				nowProgressBar.setVisibility(ProgressBar.GONE);
				nowProgressBar = null;
			}
		}
	}
	
	/**
	 * The recorded URL and animation are kept, and the next playSound creates a new player.
	 */
	public void release(){
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public boolean isPlaying(){
		return mediaPlayer == null ? false : mediaPlayer.isPlaying();
	}
	
	public void stop(){
		if(mediaPlayer != null){
			mediaPlayer.stop();
		}
	}
	
}
