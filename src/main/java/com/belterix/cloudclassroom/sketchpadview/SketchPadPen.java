/*
 * Builds a smoothed path from touch events and strokes it with a round-capped paint.
 * SketchPadEraser reuses the same path logic and only changes the paint.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Free-hand pen stroke.
 */
public class SketchPadPen implements ISketchPadTool {
	private Path m_penPath = new Path();
	/**
	 * Protected so SketchPadEraser can switch it to a clearing transfer mode after construction.
	 */
	protected Paint m_penPaint = new Paint();
	private boolean m_hasDrawn = false;
	private float m_curX, m_curY;

	public SketchPadPen(int penSize, int penColor, int alpha) {
		m_penPaint.setAntiAlias(true);
		m_penPaint.setDither(true);
		m_penPaint.setColor(penColor);
		m_penPaint.setAlpha(alpha);
		m_penPaint.setStrokeWidth(penSize);
		m_penPaint.setStyle(Paint.Style.STROKE);
		m_penPaint.setStrokeJoin(Paint.Join.ROUND);
		m_penPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas) {
		if (canvas != null) {
			canvas.drawPath(m_penPath, m_penPaint);
		}
	}

	@Override
	public boolean hasDraw() {
		return m_hasDrawn;
	}

	@Override
	public void cleanAll() {
		// Empties the path but leaves m_hasDrawn as it was, so hasDraw still reports true after a
		// drawn stroke.
		m_penPath.reset();
	}

	@Override
	public void touchDown(float x, float y) {
		m_penPath.reset();
		m_penPath.moveTo(x, y);
		m_curX = x;
		m_curY = y;
	}

	@Override
	public void touchMove(float x, float y) {
		// Curves to the midpoint of the previous and new points, with the previous point as
		// control, which smooths the line; from (0,0), a move to (10,20) ends the segment at
		// (5,10).
		m_penPath.quadTo(m_curX, m_curY, (x + m_curX) / 2, (y + m_curY) / 2);
		m_curX = x;
		m_curY = y;
		m_hasDrawn = true;
	}

	@Override
	public void touchUp(float x, float y) {
		// Finishes the last half segment with a straight line to the lift point.
		m_penPath.lineTo(x, y);
	}
}
