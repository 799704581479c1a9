package org.ebookdroid.core;

import android.app.Activity;

import org.ebookdroid.core.events.CurrentPageListener;
import org.ebookdroid.core.models.DocumentModel;

/**
 * Stand-in for EBookDroid's IViewActivityImpl (the PDF renderer's viewer, not served): opens a PDF file in a
 * BaseDocumentView with a single-page controller and shows its first page. Pages are counted, not drawn.
 */
public class IViewActivityImpl {
	private final BaseDocumentView view;
	private final SinglePageDocumentView controller;
	private DocumentModel documentModel;
	private CurrentPageListener pageListener;

	public IViewActivityImpl(Activity activity, BaseDocumentView view) {
		this.view = view;
		this.controller = new SinglePageDocumentView(this);
	}

	public void setPageListener(CurrentPageListener pageListener) {
		this.pageListener = pageListener;
	}

	CurrentPageListener getPageListener() {
		return pageListener;
	}

	BaseDocumentView getView() {
		return view;
	}

	/** The password is not needed: the stand-in reads no page content. */
	public void startDecoding(String fileName, String password) {
		documentModel = new DocumentModel(fileName);
		controller.showPage(0);
	}

	public SinglePageDocumentView getDocumentController() {
		return controller;
	}

	public DocumentModel getDocumentModel() {
		return documentModel;
	}

	public void onDestroy() {
		pageListener = null;
	}
}
