package com.belterix.cloudclassroom.data;

import java.util.List;

/**
 * One level of the knowledge point tree.
 */
public class KnowledgePoint extends ResponseCheck {
	private List<KnowledgeInfo> list;

	public List<KnowledgeInfo> getList() {
		return list;
	}
}
