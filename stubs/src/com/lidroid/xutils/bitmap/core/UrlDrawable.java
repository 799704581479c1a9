package com.lidroid.xutils.bitmap.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the xUtils fork's UrlDrawable (private fork, not served): the drawable an html image takes in
 * a TextView while its URL loads. It keeps the URL and the wanted size, and draws the loaded base drawable
 * in its own bounds once one is set.
 */
public class UrlDrawable extends Drawable {
	private final WeakReference<TextView> containerReference;
	private Drawable baseDrawable;
	private String url;
	private int width;
	private int height;

	public UrlDrawable(WeakReference<TextView> containerReference) {
		this.containerReference = containerReference;
	}

	public TextView getContainerReference() {
		return containerReference == null ? null : containerReference.get();
	}

	public void setBaseDrawable(Drawable baseDrawable) {
		this.baseDrawable = baseDrawable;
		invalidateSelf();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void draw(Canvas canvas) {
		if (baseDrawable != null) {
			baseDrawable.setBounds(getBounds());
			baseDrawable.draw(canvas);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		if (baseDrawable != null) {
			baseDrawable.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		if (baseDrawable != null) {
			baseDrawable.setColorFilter(colorFilter);
		}
	}

	@Override
	public int getOpacity() {
		return baseDrawable == null ? PixelFormat.TRANSPARENT : baseDrawable.getOpacity();
	}
}
