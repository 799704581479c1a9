package com.belterix.cloudclassroom.utils.displayer;

import android.graphics.Bitmap;

import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;

/**
 * Shows the loaded image in gray with rounded corners.
 */
public class GrayRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

	public GrayRoundedBitmapDisplayer(float radius) {
		super(radius);
	}

	@Override
	protected Bitmap process(Bitmap bitmap) {
		return super.process(BitmapUtils.getBWBitmap(bitmap));
	}
}
