package com.belterix.cloudclassroom.utils;

import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** Milliseconds as a counter, "mm:ss", or "h:mm:ss" from one hour on. */
	public static String formatCounterTimeStr(int millis) {
		int seconds = millis / 1000;
		int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}

	/** A time in milliseconds as "yyyy-MM-dd HH:mm". */
	public static String getDateToStr(long millis) {
		return StringUtil.dateLongToString(millis, "yyyy-MM-dd HH:mm");
	}

	public static String formatDate(Date date, String pattern) {
		return StringUtil.dateToString(date, pattern);
	}
}
