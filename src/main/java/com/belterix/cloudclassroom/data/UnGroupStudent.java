package com.belterix.cloudclassroom.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Ungrouped classmates whose names start with the same pinyin letter (header).
 */
public class UnGroupStudent {
	private String header;
	private List<UserInfo> list = new ArrayList<UserInfo>();

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public List<UserInfo> getList() {
		return list;
	}
}
