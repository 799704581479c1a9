package com.belterix.cloudclassroom.sketchpadview;

import android.graphics.Canvas;

/**
 * One stroke on the sketch pad. The undo stack keeps finished tools and replays them with draw.
 */
public interface ISketchPadTool {
	void draw(Canvas canvas);

	boolean hasDraw();

	void cleanAll();

	void touchDown(float x, float y);

	void touchMove(float x, float y);

	void touchUp(float x, float y);
}
