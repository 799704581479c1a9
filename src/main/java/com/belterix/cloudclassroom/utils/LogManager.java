package com.belterix.cloudclassroom.utils;

import android.util.Log;

/**
 * Log output of the app, switched off as a whole by DEBUG.
 */
public class LogManager {

	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (DEBUG) Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (DEBUG) Log.e(tag, String.valueOf(msg));
	}
}
