/*
 * Encodes a bitmap into an in-memory byte array, either as lossless PNG or as JPEG at a given
 * quality.
 */
package com.pelbeza.commons.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Images {

	/**
	 * PNG格式
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value, so 100 changes nothing.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * JPEG格式，quality为压缩质量(0~100)
	 */
	public static byte[] Bitmap2BytesWithQuality(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
