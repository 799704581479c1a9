package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView nested in a scrolling parent: while a finger is down on it, the parent is asked not
 * to intercept, so the inner grid scrolls on its own.
 */
public class InnerSlidableGridView extends GridView {

	private ViewGroup parentViewGroup;

	public InnerSlidableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentViewGroup(ViewGroup parent) {
		this.parentViewGroup = parent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (parentViewGroup != null) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				parentViewGroup.requestDisallowInterceptTouchEvent(true);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				parentViewGroup.requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
