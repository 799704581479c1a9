package com.belterix.cloudclassroom.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapSize;

public class BitmapUtil {

	/** A mutable copy of the bitmap, or null for null. */
	public static Bitmap duplicateBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
	}

	public static Bitmap loadBitmapFromSDCard(String path, Context context) {
		return BitmapUtils.loadBitmapFromSdCard(path, context);
	}

	/** Decodes the file sampled down to about the given size. */
	public static Bitmap loadBitmapFromSDCard(String path, Context context, BitmapSize size) {
		return BitmapUtils.loadBitmapFromSdCard(path, context, size);
	}

	public static Bitmap zoom(Bitmap bitmap, float scale) {
		return BitmapUtils.zoom(bitmap, scale, scale);
	}
}
