/*
 * Serializable record of one picked media file: its path, thumbnail path, id, size text, and
 * selection and video flags.
 */
package com.belterix.cloudclassroom.album;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
    public String imagePath;
    public String thumbnailPath;
    public String imageId;
    public String imageSize;
    public boolean isSelected = false;
    public boolean isVideo = false;
}
