package com.belterix.cloudclassroom.utils;

public class Encry {

	/** The current time in the given SimpleDateFormat pattern. */
	public static String getCurrentTimeStamp(String pattern) {
		return StringUtil.getCurrentTimeStamp(pattern);
	}
}
