package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for xUtils' BitmapDecoder (private fork, not served): decodes image bytes, sampled down by a
 * power of two until the image fits maxSize.
 */
public class BitmapDecoder {

	private BitmapDecoder() {
	}

	public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, BitmapSize maxSize, Bitmap.Config config) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		if (maxSize != null && maxSize.getWidth() > 0 && maxSize.getHeight() > 0) {
			while (options.outWidth / (options.inSampleSize * 2) >= maxSize.getWidth()
					|| options.outHeight / (options.inSampleSize * 2) >= maxSize.getHeight()) {
				options.inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		if (config != null) {
			options.inPreferredConfig = config;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
