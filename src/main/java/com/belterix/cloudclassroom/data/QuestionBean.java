package com.belterix.cloudclassroom.data;

/**
 * An exam of a lesson, as listed on its quiz tab.
 */
public class QuestionBean {
	private String id;
	private String examName;

	public String getId() {
		return id;
	}

	public String getExamName() {
		return examName;
	}
}
