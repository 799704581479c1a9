/*
 * Draws a ring as the track and, over it, an arc for progress/max that starts at the top, with the
 * percentage in the middle unless textIsDisplayable is off. Colours, widths, text size, max and
 * text display come from XML attributes. Progress is set by code and redraws through
 * postInvalidate, so a worker thread can drive it.
 */
package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belterix.cloudclassroom.R;

/**
 * A ring that fills clockwise with the progress, with the percentage in its middle.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor, roundProgressColor, textColor;
	private float roundWidth, textSize;
	private boolean textIsDisplayable;
	private int max, progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width is used for both axes, and the radius is pulled in by half the stroke so
		// that the ring's outer edge meets the view edge.
		float centre = getWidth() / 2f;
		float radius = centre - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);
		paint.setColor(roundProgressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// -90 degrees starts the arc at the top and it sweeps clockwise, so progress 25 of max 100
		// sweeps 90 degrees, and a max of 0 draws no arc instead of dividing by zero.
		canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
		if (textIsDisplayable) {
			// The long multiply keeps progress * 100 from overflowing, and the cast truncates, so
			// 2 of 3 shows 66%.
			int percent = max > 0 ? (int) (progress * 100L / max) : 0;
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			// The text is centred horizontally by its measured width, and its baseline is set half
			// the text size below the centre.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	/** Sets the progress, kept within 0..max; may be called from any thread. */
	public synchronized void setProgress(int progress) {
		// Progress is clamped against the current max, so a setMax called afterwards does not
		// reclamp a progress already stored.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
