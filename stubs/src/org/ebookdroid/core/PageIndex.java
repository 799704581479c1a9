package org.ebookdroid.core;

/**
 * Stand-in for EBookDroid's PageIndex (the PDF renderer, not served): a page's index in the view, 0-based.
 */
public class PageIndex {
	public final int viewIndex;

	public PageIndex(int viewIndex) {
		this.viewIndex = viewIndex;
	}
}
