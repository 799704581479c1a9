package com.lidroid.xutils;

import android.content.Context;

/**
 * Stand-in for the app's private fork of xUtils' BitmapUtils (the fork is not served). The app only creates
 * it; images are decoded and downloaded through BitmapDecoder and SimpleDownloader.
 */
public class BitmapXUtils {

	public BitmapXUtils(Context context) {
	}
}
