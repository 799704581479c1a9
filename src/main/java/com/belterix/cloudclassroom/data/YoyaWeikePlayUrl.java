package com.belterix.cloudclassroom.data;

/**
 * The play address of a YOYA micro-lecture.
 */
public class YoyaWeikePlayUrl extends ResponseCheck {
	private String url;

	public String getUrl() {
		return url;
	}
}
