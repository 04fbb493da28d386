/*
 * Decodes an image file downsampled so it fits within a bounding box.
 */
package com.pelbeza.commons.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * 按2的幂缩小采样读取图片，使宽高不超过maxWidth/maxHeight；无法解码时返回null
	 */
	public static Bitmap getBitmap(int maxWidth, int maxHeight, String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		// Example: a 3000x2000 image into 800x800 tries 1, 2, then 4, where it is 750x500, so
		// inSampleSize becomes 4.
		while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
