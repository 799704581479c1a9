package com.belterix.cloudclassroom.system.version;

/**
 * One file for VersionDownloadManager: where it comes from (url) and where it goes (filePath +
 * fileName, joined into uri once the download starts).
 */
public class VersionDownloadInfo {
	private String id;
	private int downloadState;
	private String url;
	private String filePath;
	private String fileName;
	String suffix;
	private String uri;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
