package org.ebookdroid.core;

/**
 * Stand-in for EBookDroid's SinglePageDocumentView (the PDF renderer's one-page-at-a-time controller, not
 * served): keeps the shown page and tells the page listener when it changes. A fixed page index (0 or more)
 * pins the view to that page; -1 leaves paging free.
 */
public class SinglePageDocumentView {
	private final IViewActivityImpl base;
	private int currentPage = -1;
	private int fixedPageIndex = -1;

	SinglePageDocumentView(IViewActivityImpl base) {
		this.base = base;
	}

	public void goToPage(int page) {
		showPage(fixedPageIndex >= 0 ? fixedPageIndex : page);
	}

	public void setFixedPageIndex(int index) {
		fixedPageIndex = index;
		if (index >= 0) {
			showPage(index);
		}
	}

	void showPage(int page) {
		int count = base.getDocumentModel() == null ? 0 : base.getDocumentModel().getPageCount();
		if (count == 0) {
			return;
		}
		page = Math.max(0, Math.min(page, count - 1));
		if (page == currentPage) {
			return;
		}
		PageIndex old = new PageIndex(currentPage);
		currentPage = page;
		base.getView().invalidate();
		if (base.getPageListener() != null) {
			base.getPageListener().currentPageChanged(old, new PageIndex(page));
		}
	}
}
