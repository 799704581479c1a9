/*
 * Reads screen metrics and hides the soft keyboard for an activity. The width and height getters
 * read a static DisplayMetrics that only the constructor fills, so an instance must be built
 * before they are called.
 */
package com.belterix.cloudclassroom.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

public class WindowsUtils {
	private static DisplayMetrics dm;
	
	public WindowsUtils(Context context){
		dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		return dm.heightPixels;
	}
	
	/** 隐藏软键盘 */
	public static void HideInputManager(Activity act) {
		InputMethodManager Input = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the focused view's window token when there is one, else falls back to the decor
		// view; if neither has a token, the keyboard is left as is.
		if (act.getCurrentFocus() != null && act.getCurrentFocus().getWindowToken() != null) {
			Input.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} else if (act.getWindow().peekDecorView() != null && act.getWindow().peekDecorView().getWindowToken() != null) {
			Input.hideSoftInputFromWindow(act.getWindow().peekDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 获取屏幕尺寸
	 */
	public static double getWindowScreensize(Activity context) {
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		double w = outMetrics.widthPixels;
		double h = outMetrics.heightPixels;
		// Gives the diagonal in inches, with density times 160 as the dpi; for example 1080x1920
		// at density 3 gives sqrt(1166400 + 3686400) ≈ 2202.9 px / 480 ≈ 4.59.
		double screensize = Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2))/ (outMetrics.density * 160f);
		
		return screensize;
	}
}
