/*
 * Measures the children in order with a running x, and wraps to a new line whenever the next child
 * would cross the inner width; the tallest child on a line sets that line's height. onLayout
 * repeats the same walk with the measured sizes to place each child, so both passes must keep the
 * same wrapping rule or children would land outside the measured area. Children need
 * MarginLayoutParams, which the generate methods supply.
 */
package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 */
public class AutoChangeLineViewGroup extends ViewGroup {

	public AutoChangeLineViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so all children stay on one line.
		boolean unlimited = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 check keeps a child wider than the line on its own line, with no empty
			// line before it. With an inner width of 100 and children of width 60 and 50, the
			// second gives 110 > 100, so it starts line two at y equal to the first line's height.
			if (!unlimited && x > 0 && x + w > maxWidth - getPaddingLeft() - getPaddingRight()) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			x += w;
			lineHeight = Math.max(lineHeight, h);
			// usedWidth tracks the widest line, so the group wraps to its content when the spec
			// allows.
			usedWidth = Math.max(usedWidth, x);
		}
		// resolveSize caps the wanted size under an AT_MOST spec and gives way to an EXACTLY spec.
		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This is the right limit in the group's own coordinates, taken from the laid-out width
		// rather than from the measure spec.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap rule as in onMeasure, with x starting at paddingLeft instead of 0.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// Margins are applied inside the child's slot, so x advances by w, which includes
			// them, and not by the measured width alone.
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Other params are rejected, so the framework converts them through generateLayoutParams;
		// the MarginLayoutParams casts above depend on this.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
}
