/*
 * Listener for touch-down and touch-up events, each passed with the SketchPadView concerned.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.view.MotionEvent;

public interface ISketchPadCallback {
	void onTouchDown(SketchPadView obj, MotionEvent event);

	void onTouchUp(SketchPadView obj, MotionEvent event);
}
