package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Stand-in for xUtils' DefaultBitmapLoadCallBack (private fork, not served): shows a loaded bitmap in its
 * ImageView.
 */
public class DefaultBitmapLoadCallBack<T extends View> {

	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		}
	}
}
