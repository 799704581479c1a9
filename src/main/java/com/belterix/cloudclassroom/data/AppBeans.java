/*
 * Holds one Apps-tab entry as plain mutable fields that are set and read through paired accessors.
 * Nothing is checked or derived here, so type, appKey, url and drawRes mean only what callers put
 * in them.
 */
package com.belterix.cloudclassroom.data;

/**
 * An entry of the Apps tab. type "module" entries are told apart by appKey.
 */
public class AppBeans {
	private String name;
	private String type;
	private String appKey;
	private String url;
	/**
	 * An int field, so an entry that is never given a drawable reads 0.
	 */
	private int drawRes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDrawRes() {
		return drawRes;
	}

	public void setDrawRes(int drawRes) {
		this.drawRes = drawRes;
	}
}
