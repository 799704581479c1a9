/*
 * Shared stroke width constants for the sketch pad tools: three pen sizes (7, 10 and 15) and three
 * eraser sizes (5, 10 and 20).
 */
package com.belterix.cloudclassroom.sketchpadview;

public class CommonDef {
	/** 铅笔 */
	public static final int SMALL_PEN_WIDTH = 7;
	public static final int MIDDLE_PEN_WIDTH = 10;
	public static final int LARGE_PEN_WIDTH = 15;
	/** 橡皮 */
	public static final int SMALL_ERASER_WIDTH = 5;
	public static final int MIDDLE_ERASER_WIDTH = 10;
	public static final int LARGE_ERASER_WIDTH = 20;
}
