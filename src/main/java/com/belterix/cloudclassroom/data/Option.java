package com.belterix.cloudclassroom.data;

/**
 * One row of a ListPopupWindow: a title and the action run when the row is tapped.
 */
public abstract class Option {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public abstract void onOptionClick();
}
