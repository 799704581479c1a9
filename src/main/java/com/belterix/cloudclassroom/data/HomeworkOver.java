/*
 * Plain holder for a homework detail view: question content, attached resources, reference answer
 * with attachments, scores, comment, remaining-time text and the user's answer attachments. Unlike
 * Homework it is not Serializable and keeps isAnswered as a raw int without a boolean getter.
 */
package com.belterix.cloudclassroom.data;

import java.util.List;

public class HomeworkOver {
	private boolean canEndUp;// 是否能提交成绩
	private long id;
	private String content;
	/**
	 * The three Annex lists start null and are stored and returned by reference, so callers must
	 * check for null, and edits made through a getter's list change this object.
	 */
	private List<Annex> resList;
	/**
	 * Kept as display text; nothing here parses it or counts it down.
	 */
	private String end;// 还剩
	private String referenceAnswer;
	private List<Annex> referenceAnswerAttachs;
	/**
	 * Both scores are strings, so no numeric range is checked here.
	 */
	private String score;
	private String myScore;// 分数
	private String comment;// 评语
	private int isAnswered;
	private List<Annex> answer;//我的答案

	

	public boolean isCanEndUp() {
		return canEndUp;
	}

	public void setCanEndUp(boolean canEndUp) {
		this.canEndUp = canEndUp;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Annex> getResList() {
		return resList;
	}

	public void setResList(List<Annex> resList) {
		this.resList = resList;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	
	public String getReferenceAnswer() {
		return referenceAnswer;
	}

	public void setReferenceAnswer(String referenceAnswer) {
		this.referenceAnswer = referenceAnswer;
	}

	public List<Annex> getReferenceAnswerAttachs() {
		return referenceAnswerAttachs;
	}

	public void setReferenceAnswerAttachs(List<Annex> referenceAnswerAttachs) {
		this.referenceAnswerAttachs = referenceAnswerAttachs;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getMyScore() {
		return myScore;
	}

	public void setMyScore(String myScore) {
		this.myScore = myScore;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getIsAnswered() {
		return isAnswered;
	}

	public void setIsAnswered(int isAnswered) {
		this.isAnswered = isAnswered;
	}

	public List<Annex> getAnswer() {
		return answer;
	}

	public void setAnswer(List<Annex> answer) {
		this.answer = answer;
	}
	
	

}
