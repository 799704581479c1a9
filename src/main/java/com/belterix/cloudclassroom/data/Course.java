package com.belterix.cloudclassroom.data;

import java.util.List;

/**
 * A course of the user with its lessons.
 */
public class Course {
	private String name;
	private List<Subject> lessons;

	public String getName() {
		return name;
	}

	public List<Subject> getLessons() {
		return lessons;
	}
}
