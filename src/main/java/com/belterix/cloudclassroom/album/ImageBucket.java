package com.belterix.cloudclassroom.album;

import java.util.ArrayList;
import java.util.List;

/**
 * One album folder: its name and its pictures (or videos).
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
