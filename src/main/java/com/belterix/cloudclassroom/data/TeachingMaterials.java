/*
 * Holds a lesson's textbook as read-only strings: the PDF address, the teacher's-edition address,
 * the resource and book ids, the cover image, and the level, grade, subject and version names.
 * There is no setter or constructor, so an instance holds only what deserialization put in it, and
 * null elsewhere.
 */
package com.belterix.cloudclassroom.data;

/**
 * The textbook of a lesson: its PDF (url), the teacher's edition, cover and names.
 */
public class TeachingMaterials {
	private String url;
	/**
	 * Kept apart from url, which the class comment gives as the textbook's PDF.
	 */
	private String teacherbook_url;
	/**
	 * The ids are strings here, unlike Subject's long id.
	 */
	private String resourceId;
	private String bookId;
	private String textbookImg;
	private String levelName;
	private String gradeName;
	private String subjectName;
	private String versionName;

	public String getUrl() {
		return url;
	}

	public String getTeacherbook_url() {
		return teacherbook_url;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getBookId() {
		return bookId;
	}

	public String getTextbookImg() {
		return textbookImg;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getVersionName() {
		return versionName;
	}
}
