package com.belterix.cloudclassroom.data;

/**
 * The common part of the platform's JSON answers: whether the request succeeded and, when it did
 * not, the message to show.
 */
public class ResponseCheck {
	private boolean success;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
