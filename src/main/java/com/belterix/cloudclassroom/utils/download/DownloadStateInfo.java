package com.belterix.cloudclassroom.utils.download;

import java.io.Serializable;

/**
 * Where a resource stands on the school server: its state (DownloadState codes) and the path of
 * its copy on the server's file store.
 */
public class DownloadStateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resourceId;
	private String filePath;
	private int state;

	public DownloadStateInfo(String resourceId, String filePath, int state) {
		this.resourceId = resourceId;
		this.filePath = filePath;
		this.state = state;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getState() {
		return state;
	}
}
