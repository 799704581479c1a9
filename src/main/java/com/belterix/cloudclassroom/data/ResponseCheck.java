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

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
