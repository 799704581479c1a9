/*
 * Serializable homework record with text content, a timestamp in seconds, answer, star and read
 * fields, a list of picture strings and one blackboard string, plus two formatted-date getters.
 */
package com.belterix.cloudclassroom.data;

import com.belterix.cloudclassroom.utils.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 作业单元
 * 
 */
public class Homework implements Serializable {

	private static final long serialVersionUID = -7313249233573723869L;

	private long id;
	private String content;
	private long dateline;

	private int isAnswered;
	private int star;
	private int readed;
	private List<String> listbitmap;
	private String blackboardbm;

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

	public long getDateline() {
		return dateline;
	}
	
	public String getOverWorkDate() {
		// dateline is in seconds, so it is multiplied by 1000 for Date; for example, 1000000
		// becomes 1000000000 ms before being formatted as month-day hour:minute.
		return StringUtil.dateToString(new Date(dateline*1000), "MM-dd HH:mm");
	}
	/**
	 * Produces exactly the same text as getOverWorkDate.
	 */
	public String getWithWorkDate() {
		return StringUtil.dateToString(new Date(dateline*1000), "MM-dd HH:mm");
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	/**
	 * Any value other than 1, such as 0 or 2, reads as unanswered.
	 */
	public boolean isAnswered() {
		return isAnswered == 1;
	}
	
	public void setIsAnswered(int isAnswered) {
		this.isAnswered = isAnswered;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}
	

	public List<String> getListbitmap() {
		return listbitmap;
	}

	public void setListbitmap(List<String> listbitmap) {
		this.listbitmap = listbitmap;
	}

	public String getBlackboardbm() {
		return blackboardbm;
	}

	public void setBlackboardbm(String blackboardbm) {
		this.blackboardbm = blackboardbm;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	

}
