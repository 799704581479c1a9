package org.ebookdroid.core;

/**
 * Stand-in for EBookDroid's PageIndex (the PDF renderer, not served): a page's index in the document and in
 * the view, both 0-based.
 */
public class PageIndex {
	public final int docIndex;
	public final int viewIndex;

	public PageIndex(int docIndex, int viewIndex) {
		this.docIndex = docIndex;
		this.viewIndex = viewIndex;
	}
}
