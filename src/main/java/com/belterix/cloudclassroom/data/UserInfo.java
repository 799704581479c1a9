package com.belterix.cloudclassroom.data;

/**
 * A classmate in the group screens. dual marks a member the server refused as already grouped.
 */
public class UserInfo {
	private String id;
	private String uid;
	private String name;
	private boolean dual;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDual() {
		return dual;
	}

	public void setDual(boolean dual) {
		this.dual = dual;
	}
}
