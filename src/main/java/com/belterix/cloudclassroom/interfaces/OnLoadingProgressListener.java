package com.belterix.cloudclassroom.interfaces;

/**
 * Progress of a download, in bytes, for the resource id.
 */
public interface OnLoadingProgressListener {
	void totalFileSize(int total, long id);

	void currentFileSize(int current, long id);
}
