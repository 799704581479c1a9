package com.belterix.cloudclassroom.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

	private static final int DEFAULT_DURATION = 300;

	/** Slides the view from (fromX, fromY) to (toX, toY), in pixels, and keeps it there. */
	public static void TranslateAnimtion(View view, int duration, float fromX, float toX, float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	public static void TranslateAnimtion(View view, float fromX, float toX, float fromY, float toY) {
		TranslateAnimtion(view, DEFAULT_DURATION, fromX, toX, fromY, toY);
	}
}
