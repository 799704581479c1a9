package com.belterix.cloudclassroom.data;

/**
 * Answer of the licence server to a bind or unbind request.
 */
public class BindingLicenseResult {
	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
