/*
 * Plugs into Universal Image Loader as a BitmapDisplayer: each loaded bitmap passes through
 * process, which rounds its corners, before the image view receives it. Subclasses override
 * process to add steps and then call up to it.
 */
package com.belterix.cloudclassroom.utils.displayer;

import android.graphics.Bitmap;

import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the loaded image with rounded corners of the given radius in pixels.
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {

	protected final float radius;

	public RoundedBitmapDisplayer(float radius) {
		this.radius = radius;
	}

	/**
	 * Returns a new bitmap; the loaded one is left as it was.
	 */
	protected Bitmap process(Bitmap bitmap) {
		return BitmapUtils.getRoundedCornerBitmap(bitmap, radius);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// loadedFrom is ignored, so cached and freshly loaded images look the same.
		imageAware.setImageBitmap(process(bitmap));
	}
}
