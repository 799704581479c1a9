/*
 * Records a touch-down point and a latest point, then strokes the chosen shape between them onto a
 * canvas as an outline. The shape type is copied from the static metricType when the tool is
 * built, so a later change of metricType only affects tools built afterwards. Nothing is drawn
 * until at least one move has been seen.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Shape dragged from the touch-down point to the current point. The shape is the static
 * metricType, indexed as MetricPopupwindow.metrics: 0 line, 1 triangle, 2 circle, 3 rectangle,
 * 4 trapezoid, 5 quadrilateral, 6 ellipse.
 */
public class SketchPadMetric implements ISketchPadTool {
	public static int metricType = 0;

	private int m_type;
	private Paint m_paint = new Paint();
	private float m_startX, m_startY, m_endX, m_endY;
	private boolean m_hasDrawn = false;

	public SketchPadMetric(int size, int color, int alpha) {
		m_type = metricType;
		m_paint.setAntiAlias(true);
		m_paint.setColor(color);
		m_paint.setAlpha(alpha);
		m_paint.setStrokeWidth(size);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeJoin(Paint.Join.ROUND);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas) {
		// A tap with no movement leaves m_hasDrawn false, so no zero-size shape is drawn.
		if (canvas == null || !m_hasDrawn) {
			return;
		}
		// l, t, r, b form the normalized bounding box, so a shape looks the same whichever way the
		// finger dragged; start (100,50) and end (20,10) give l=20, r=100, t=10, b=50.
		float l = Math.min(m_startX, m_endX), r = Math.max(m_startX, m_endX);
		float t = Math.min(m_startY, m_endY), b = Math.max(m_startY, m_endY);
		// q is a quarter of the box width and serves as the trapezoid's top inset and the
		// quadrilateral's slant; a width of 80 gives q=20.
		float q = (r - l) / 4;
		switch (m_type) {
		case 0:
			canvas.drawLine(m_startX, m_startY, m_endX, m_endY, m_paint);
			break;
		case 1:
			// Triangle with its apex at the top centre and its base along the bottom edge.
			canvas.drawPath(polygon(new float[] { (l + r) / 2, t, r, b, l, b }), m_paint);
			break;
		case 2:
			// The circle is centred on the touch-down point, not on the box, and its radius is the
			// drag distance; a drag of (30,40) gives radius 50.
			float radius = (float) Math.hypot(m_endX - m_startX, m_endY - m_startY);
			canvas.drawCircle(m_startX, m_startY, radius, m_paint);
			break;
		case 3:
			canvas.drawRect(l, t, r, b, m_paint);
			break;
		case 4:
			// The top edge is inset by q on both sides and the bottom edge spans the full width.
			canvas.drawPath(polygon(new float[] { l + q, t, r - q, t, r, b, l, b }), m_paint);
			break;
		case 5:
			// Parallelogram: the top edge is shifted right by q and the bottom edge shifted left
			// by q.
			canvas.drawPath(polygon(new float[] { l + q, t, r, t, r - q, b, l, b }), m_paint);
			break;
		// Any type other than 0 to 5, including 6, draws an ellipse that fills the box.
		default:
			canvas.drawOval(new RectF(l, t, r, b), m_paint);
			break;
		}
	}

	/**
	 * Takes x,y pairs in order, so pts needs an even length of at least 2; the path closes back to
	 * the first point.
	 */
	private Path polygon(float[] pts) {
		Path path = new Path();
		path.moveTo(pts[0], pts[1]);
		for (int i = 2; i < pts.length; i += 2) {
			path.lineTo(pts[i], pts[i + 1]);
		}
		path.close();
		return path;
	}

	@Override
	public boolean hasDraw() {
		return m_hasDrawn;
	}

	@Override
	public void cleanAll() {
		// Only hides the shape; the points stay until the next touchDown.
		m_hasDrawn = false;
	}

	@Override
	public void touchDown(float x, float y) {
		// Both ends start at the down point, and draw shows nothing until a move sets m_hasDrawn.
		m_startX = m_endX = x;
		m_startY = m_endY = y;
	}

	@Override
	public void touchMove(float x, float y) {
		m_endX = x;
		m_endY = y;
		m_hasDrawn = true;
	}

	@Override
	public void touchUp(float x, float y) {
		// A touch-up with no earlier move keeps the shape hidden and leaves its end point
		// unchanged.
		if (m_hasDrawn) {
			m_endX = x;
			m_endY = y;
		}
	}
}
