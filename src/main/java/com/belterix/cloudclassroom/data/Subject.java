/*
 * A lesson with its id, names and assistants. It is Serializable, and its AssistentInfo elements
 * are Serializable too, so the whole object graph can be written out.
 */
package com.belterix.cloudclassroom.data;

import java.io.Serializable;
import java.util.List;

/**
 * 课时 (lesson) of a Course.
 */
public class Subject implements Serializable {

	/**
	 * A fixed stream version: changing it makes instances written earlier fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String title;
	private List<AssistentInfo> assistant;

	public Subject() {
	}

	/**
	 * Builds a lesson from an id and name only; title and assistant stay null.
	 */
	public Subject(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<AssistentInfo> getAssistant() {
		return assistant;
	}
}
