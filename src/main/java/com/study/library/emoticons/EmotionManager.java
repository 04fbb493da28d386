/*
 * Process-wide singleton holding the decoded emoticon bitmaps in a fixed order. The first
 * getInstance call creates it from the application context and decodes all sixteen resources at
 * once. Later calls return the same instance whatever context is passed.
 */
package com.study.library.emoticons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.study.library.R;

/**
 * 表情图片: emoticon n, written as &lt;img src="n.png"&gt; in post and comment HTML, is
 * emoticons[n-1].
 */
public class EmotionManager {

	/**
	 * Array order sets the numbering: index i is emoticon i+1, so reordering changes which picture
	 * existing "n.png" references show.
	 */
	private static final int[] EMOTICON_RES = { R.drawable.emoticon_1, R.drawable.emoticon_2,
			R.drawable.emoticon_3, R.drawable.emoticon_4, R.drawable.emoticon_5, R.drawable.emoticon_6,
			R.drawable.emoticon_7, R.drawable.emoticon_8, R.drawable.emoticon_9, R.drawable.emoticon_10,
			R.drawable.emoticon_11, R.drawable.emoticon_12, R.drawable.emoticon_13, R.drawable.emoticon_14,
			R.drawable.emoticon_15, R.drawable.emoticon_16 };

	private static EmotionManager instance;

	public Bitmap[] emoticons;

	private EmotionManager(Context context) {
		Resources res = context.getResources();
		emoticons = new Bitmap[EMOTICON_RES.length];
		for (int i = 0; i < EMOTICON_RES.length; i++) {
			// decodeResource returns null for a resource it cannot decode, which would leave a
			// null entry.
			emoticons[i] = BitmapFactory.decodeResource(res, EMOTICON_RES[i]);
		}
	}

	/**
	 * The bitmaps are decoded once, on the first call.
	 */
	public static synchronized EmotionManager getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the static instance from holding on to the first
			// caller's activity.
			instance = new EmotionManager(context.getApplicationContext());
		}
		return instance;
	}
}
