/*
 * Holds a list of student groups plus a flag telling whether they are the class's own default
 * tags, with ResponseCheck as its base type.
 */
package com.belterix.cloudclassroom.data;

import java.util.List;

public class StudentGroupList extends ResponseCheck {
	private List<StudentGroupInfo> list;
	/** 是否是班级自带标签 */
	private boolean classDefault;

	public List<StudentGroupInfo> getList() {
		return list;
	}

	public void setList(List<StudentGroupInfo> list) {
		this.list = list;
	}

	public boolean isClassDefault() {
		return classDefault;
	}

	public void setClassDefault(boolean classDefault) {
		this.classDefault = classDefault;
	}
}
