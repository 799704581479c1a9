package com.belterix.cloudclassroom.sketchpadview;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Clears the stroke bitmap along the finger's path: a pen stroke whose paint clears.
 */
public class SketchPadEraser extends SketchPadPen {

	public SketchPadEraser(int eraserSize) {
		super(eraserSize, 0, 0xff);
		m_penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		m_penPaint.setStrokeCap(Paint.Cap.SQUARE);
	}
}
