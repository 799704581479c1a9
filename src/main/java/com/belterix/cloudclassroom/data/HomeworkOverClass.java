package com.belterix.cloudclassroom.data;

/**
 * A class a homework was assigned to.
 */
public class HomeworkOverClass {
	private String gradeClassName;

	public String getGradeClassName() {
		return gradeClassName;
	}
}
