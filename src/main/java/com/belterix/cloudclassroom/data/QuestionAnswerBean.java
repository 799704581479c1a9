package com.belterix.cloudclassroom.data;

/**
 * One submitted answer: the question id, 1 right / 0 wrong / 2 to be marked, and the answer
 * (a String, or a list of {value, text} maps for cloze and match questions).
 */
public class QuestionAnswerBean {
	private long id;
	private int success;
	private Object answer;

	public QuestionAnswerBean() {
	}

	public QuestionAnswerBean(long id, int success, Object answer) {
		this.id = id;
		this.success = success;
		this.answer = answer;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public Object getAnswer() {
		return answer;
	}

	public void setAnswer(Object answer) {
		this.answer = answer;
	}
}
