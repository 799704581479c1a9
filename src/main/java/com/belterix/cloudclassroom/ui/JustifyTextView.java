/*
 * Justifies text by drawing each line itself from the layout the TextView already computed, so
 * only where the glyphs land changes, not where the lines break.
 */
package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that stretches every wrapped line but the last to the full width (justified text).
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		String text = getText().toString();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Lines past the max-lines limit are not drawn.
		int lines = Math.min(layout.getLineCount(), getMaxLines());
		for (int i = 0; i < lines; i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			String line = text.substring(start, end);
			float y = getPaddingTop() + layout.getLineBaseline(i);
			float x = getPaddingLeft();
			// The last drawn line, a line ending in a newline and a line of fewer than two
			// characters are drawn unchanged, so paragraph ends are not stretched and the gap
			// division below never divides by zero.
			if (i == lines - 1 || line.length() < 2 || line.endsWith("\n")) {
				canvas.drawText(line, x, y, paint);
				continue;
			}
			// Spare width is shared out among the gaps between characters: a 300 px width, 270 px
			// of text and 11 characters give 3 px after each of the first 10.
			float gap = (width - paint.measureText(line)) / (line.length() - 1);
			for (int c = 0; c < line.length(); c++) {
				String ch = String.valueOf(line.charAt(c));
				canvas.drawText(ch, x, y, paint);
				x += paint.measureText(ch) + gap;
			}
		}
	}
}
