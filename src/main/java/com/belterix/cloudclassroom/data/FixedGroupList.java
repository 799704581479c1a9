/*
 * A named fixed grouping whose groups are FixedGroupInfo entries, read-only once filled.
 */
package com.belterix.cloudclassroom.data;

import java.util.List;

public class FixedGroupList {
	private String name;
	private List<FixedGroupInfo> groups;

	public String getName() {
		return name;
	}

	public List<FixedGroupInfo> getGroups() {
		return groups;
	}
}
