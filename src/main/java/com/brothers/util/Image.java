/*
 * Bitmap helpers that scale an image by a pair of factors and encode an image as PNG bytes, so an
 * image can be shrunk before it is passed on as a byte array.
 */
package com.brothers.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class Image {

	/**
	 * The bitmap scaled by the given factors.
	 */
	public static Bitmap resize(Bitmap bitmap, float scaleWidth, float scaleHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Filtering is on, so scaled pixels are smoothed; with factors of 0.5, a 64-pixel-wide
		// bitmap comes out 32 wide.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The bitmap as PNG bytes.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
