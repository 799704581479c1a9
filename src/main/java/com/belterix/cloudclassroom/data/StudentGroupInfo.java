/*
 * Holds one student group of the class with its members as UserInfo entries. Callers can reset id
 * and name, while the other fields keep what was filled in.
 */
package com.belterix.cloudclassroom.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A student group of the class. default is 1 for the class's current (default) grouping.
 */
public class StudentGroupInfo {
	private String id;
	private String name;
	private String groupName;
	private String teacherName;
	/**
	 * Gson maps the JSON key "default" onto this field because default is a Java keyword and
	 * cannot be a field name.
	 */
	@SerializedName("default")
	private int isDefault;
	private List<UserInfo> students;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public int getDefault() {
		return isDefault;
	}

	public List<UserInfo> getStudents() {
		return students;
	}
}
