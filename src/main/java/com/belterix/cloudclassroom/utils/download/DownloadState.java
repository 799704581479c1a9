package com.belterix.cloudclassroom.utils.download;

/**
 * State of a resource on the school server, as getResourceInfo and the download orders report
 * it: 2 the file is ready there (download it), -1 failed.
 */
public enum DownloadState {
	FAIL(-1), COMPLETE(2);

	private final int stateCode;

	DownloadState(int stateCode) {
		this.stateCode = stateCode;
	}

	public int getStateCode() {
		return stateCode;
	}
}
