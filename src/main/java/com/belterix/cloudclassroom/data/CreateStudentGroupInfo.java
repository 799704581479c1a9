package com.belterix.cloudclassroom.data;

import java.util.List;

/**
 * Answer to creating a group: the group id, or on refusal the ids of members already grouped.
 */
public class CreateStudentGroupInfo extends ResponseCheck {
	private String id;
	private List<String> list;

	public String getId() {
		return id;
	}

	public List<String> getList() {
		return list;
	}
}
