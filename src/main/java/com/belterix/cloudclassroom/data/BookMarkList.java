/*
 * Carries a platform answer's success flag and message, plus its bookmark list.
 */
package com.belterix.cloudclassroom.data;

import java.util.List;

public class BookMarkList extends ResponseCheck {
	private List<BookMark> marks;

	public List<BookMark> getMarks() {
		return marks;
	}
}
