/*
 * Caps its measured height at fixHeight by replacing the height spec with an AT_MOST spec, so a
 * list shorter than the cap still wraps to its rows.
 */
package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that wraps its rows up to a fixed maximum height (0: no limit).
 */
public class FixHListView extends ListView {

	private int fixHeight;

	public FixHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFixHeight(int height) {
		fixHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (fixHeight > 0) {
			// This replaces the parent's spec entirely, so the cap applies whether the parent
			// offered more space or less.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
