/*
 * Feeds every touch to a GestureDetector before the normal dispatch, so single taps reach the
 * SingleTabListener while the children still receive and handle the same events.
 */
package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Container that reports single taps to a listener while its children still get every touch.
 */
public class TouchViewGroup extends FrameLayout {

	private GestureDetector detector;
	private SingleTabListener singleTabListener;

	public TouchViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return singleTabListener != null && singleTabListener.onSingleTapUp(e);
			}
		});
	}

	public void setSingleTabListener(SingleTabListener listener) {
		singleTabListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored, so dispatch goes on to the children whatever the
		// listener returns.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public interface SingleTabListener {
		boolean onSingleTapUp(MotionEvent e);
	}
}
