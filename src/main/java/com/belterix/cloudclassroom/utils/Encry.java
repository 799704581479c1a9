package com.belterix.cloudclassroom.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Encry {

	/** The current time in the given SimpleDateFormat pattern. */
	public static String getCurrentTimeStamp(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
