package org.ebookdroid.core.events;

import org.ebookdroid.core.PageIndex;

/**
 * Stand-in for EBookDroid's CurrentPageListener (the PDF renderer, not served): told when the shown page
 * changes.
 */
public interface CurrentPageListener {
	void currentPageChanged(PageIndex oldIndex, PageIndex newIndex);
}
