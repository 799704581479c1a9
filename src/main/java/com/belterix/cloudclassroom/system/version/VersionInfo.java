/*
 * Plain holder of five strings for a version entry. It is read and written through paired
 * accessors that neither check nor convert values, so each field stays null until its setter is
 * called.
 */
package com.belterix.cloudclassroom.system.version;

/**
 * A downloadable version (the app's update answer, or an app the code offers to install).
 */
public class VersionInfo {
	private String version;
	private String url;
	private String info;
	private String time;
	private String downloadname;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDownloadname() {
		return downloadname;
	}

	public void setDownloadname(String downloadname) {
		this.downloadname = downloadname;
	}
}
