package com.belterix.cloudclassroom.data;

/**
 * A bookmarked textbook page (1-based).
 */
public class BookMark {
	private int page;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
