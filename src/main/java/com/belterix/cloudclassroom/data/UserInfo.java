package com.belterix.cloudclassroom.data;

/**
 * A classmate in the group screens. dual marks a member the server refused as already grouped. Two entries
 * with the same id are the same classmate.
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

	@Override
	public boolean equals(Object o) {
		return o instanceof UserInfo && id != null && id.equals(((UserInfo) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
