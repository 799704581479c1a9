/*
 * Holds one recorded video's file name, full path, modification time and per-row flags. While
 * scanning, the popup fills in the name, path and time, and row taps toggle the checked flag that
 * delete reads.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.graphics.Bitmap;

public class VideoRecordInfo {
	
	private String filename;
	private String filepath;
	/**
	 * Every entry starts unchecked; only checked entries have their files removed by delete.
	 */
	private boolean isChecked = false;
	private boolean isUploading = false;
	private boolean isUploaded = false;
	/**
	 * Set from File.lastModified, so it is milliseconds since the epoch, or 0 when the time could
	 * not be read; the popup sorts on it in descending order.
	 */
	private long lastModified;
	private Bitmap thumbnailBitmap;
	private String videoLength;

	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public boolean isUploading() {
		return isUploading;
	}
	public void setUploading(boolean isUploading) {
		this.isUploading = isUploading;
	}
	
	public long getLastModified()
	{
		return lastModified;
	}
	 
	public void setLastModified(long lastModified)
	{
		this.lastModified = lastModified;
	}
	
	public Bitmap getThumbnailBitmap() {
		return thumbnailBitmap;
	}
	public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
		this.thumbnailBitmap = thumbnailBitmap;
	}
	public String getVideoLength() {
		return videoLength;
	}
	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}
	public boolean isUploaded() {
		return isUploaded;
	}
	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}
	
}
