package com.lidroid.xutils.utils;

import android.content.Context;

/**
 * Stand-in for the xUtils fork's PopupWindowHelper (private fork, not served): sizes of the board's popup
 * windows. The material library popup is 320dp wide.
 */
public class PopupWindowHelper {
	private static final int MATERIAL_WIDTH_DP = 320;

	private final float density;

	public PopupWindowHelper(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public int getMaterialWidth() {
		return (int) (MATERIAL_WIDTH_DP * density + 0.5f);
	}
}
