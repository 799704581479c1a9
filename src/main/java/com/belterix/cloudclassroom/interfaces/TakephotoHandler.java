package com.belterix.cloudclassroom.interfaces;

/**
 * Receives the path of a photo taken (and cropped) by TakePictureFragment.
 */
public interface TakephotoHandler {
	void takephotoResultHandle(String path);
}
