package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

/**
 * Stand-in for xUtils' BitmapDisplayConfig (private fork, not served): the settings a bitmap is decoded
 * with. As in xUtils, bitmaps decode as RGB_565 unless set otherwise.
 */
public class BitmapDisplayConfig {
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public BitmapDisplayConfig cloneNew() {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.bitmapConfig = bitmapConfig;
		return config;
	}
}
