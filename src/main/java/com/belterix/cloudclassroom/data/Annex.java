/*
 * Holds an attachment's fields with getters only. Nothing in the class sets them, so a new
 * instance holds zeros and nulls until filled by other code.
 */
package com.belterix.cloudclassroom.data;

/**
 * A file attached to a homework or question (resource, reference answer, answer, voice comment).
 */
public class Annex {
	private long id;
	private String type;
	private String fileType;
	private String suffix;
	private String resSuffix;
	private String resourceName;
	private long size;
	private long duration;
	private String transPath;

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getFileType() {
		return fileType;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getResSuffix() {
		return resSuffix;
	}

	public String getResourceName() {
		return resourceName;
	}

	public long getSize() {
		return size;
	}

	public long getDuration() {
		return duration;
	}

	public String getTransPath() {
		return transPath;
	}
}
