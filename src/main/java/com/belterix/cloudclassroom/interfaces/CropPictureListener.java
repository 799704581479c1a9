package com.belterix.cloudclassroom.interfaces;

/**
 * Result of CropPictureFragment: the saved picture's path, or a failure message.
 */
public interface CropPictureListener {
	void onSuccess(String path);

	void onFailed(String msg);
}
