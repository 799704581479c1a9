package com.belterix.cloudclassroom.sketchpadview;

/**
 * Reports the colour and size chosen in a popup when it is dismissed.
 */
public interface OnColorSizeChangedListener {
	void sizeChanged(int size);

	void colorChanged(int color);
}
