package com.belterix.cloudclassroom.data;

import java.io.Serializable;

/**
 * An assistant of a lesson (Subject.assistant): a student allowed to upload to it.
 */
public class AssistentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;

	public String getUid() {
		return uid;
	}
}
