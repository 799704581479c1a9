package com.belterix.cloudclassroom.data;

import java.util.List;

/**
 * A group of a fixed grouping, as the teacher's showOneGroupStudents order carries it.
 */
public class FixedGroupInfo {
	private String name;
	private String membersName;
	private List<String> students;

	public String getName() {
		return name;
	}

	public String getMembersName() {
		return membersName;
	}

	public List<String> getStudents() {
		return students;
	}
}
