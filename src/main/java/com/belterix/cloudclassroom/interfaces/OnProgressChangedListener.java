package com.belterix.cloudclassroom.interfaces;

/**
 * Progress of an upload: percentage sent, then ended or error.
 */
public interface OnProgressChangedListener {

	void onProgressChanged(int progress);

	void onEnded();

	void onError();
}
