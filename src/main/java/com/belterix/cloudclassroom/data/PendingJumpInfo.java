package com.belterix.cloudclassroom.data;

/**
 * A jump asked for by the intent that started the launcher (extras RESOURCE_ID, RESOURCE_NAME,
 * USER_ID, TO, FROM). TO and FROM hold the names of the constants below; any other value reads
 * as NONE.
 */
public class PendingJumpInfo {
	private long resourceId;
	private String resourceName;
	private long userId;
	private To to;
	private From from;

	public enum To {
		NONE, COURSE_ELEMENT;

		public static To getTo(String name) {
			for (To t : values()) {
				if (t.name().equalsIgnoreCase(name)) {
					return t;
				}
			}
			return NONE;
		}
	}

	public enum From {
		NONE, LAUNCHER;

		public static From getFrom(String name) {
			for (From f : values()) {
				if (f.name().equalsIgnoreCase(name)) {
					return f;
				}
			}
			return NONE;
		}
	}

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public To getTo() {
		return to;
	}

	public void setTo(To to) {
		this.to = to;
	}

	public From getFrom() {
		return from;
	}

	public void setFrom(From from) {
		this.from = from;
	}
}
