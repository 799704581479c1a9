package com.belterix.cloudclassroom.data;

import java.util.List;

/**
 * One question of a quiz, section test or course exam. type/questionType: 0 single choice,
 * 1 multiple choice, 2 essay, 3 cloze, 4 match, 5 true/false. options, answer (the right answer)
 * and stdAnswer (the student's stored answer) are a String or a list of maps, as the type needs.
 * The last group of fields is the app's own state while the question is answered.
 */
public class ExamCourseDTO {
	private long id;
	private String type;
	private String questionType;
	private String title;
	private String questionTitle;
	private Object options;
	private Object answer;
	private Object stdAnswer;
	private List<Annex> stdAnswerAttach;
	private Object success;
	private String analysis;
	private String resourceModuleId;
	private String fileType;
	private String filePath;
	private String suffix;
	private String transPath;

	private Object cachAnswer;
	private boolean done;
	private boolean submit;
	private boolean selected;
	private long startTime;
	private long allTime;

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getQuestionType() {
		return questionType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public Object getOptions() {
		return options;
	}

	public Object getAnswer() {
		return answer;
	}

	public Object getStdAnswer() {
		return stdAnswer;
	}

	public void setStdAnswer(Object stdAnswer) {
		this.stdAnswer = stdAnswer;
	}

	public List<Annex> getStdAnswerAttach() {
		return stdAnswerAttach;
	}

	public Object getSuccess() {
		return success;
	}

	public String getAnalysis() {
		return analysis;
	}

	public String getResourceModuleId() {
		return resourceModuleId;
	}

	public String getFileType() {
		return fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getTransPath() {
		return transPath;
	}

	public Object getCachAnswer() {
		return cachAnswer;
	}

	public void setCachAnswer(Object cachAnswer) {
		this.cachAnswer = cachAnswer;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public boolean isSubmit() {
		return submit;
	}

	public void setSubmit(boolean submit) {
		this.submit = submit;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getAllTime() {
		return allTime;
	}

	public void setAllTime(long allTime) {
		this.allTime = allTime;
	}
}
