package com.belterix.cloudclassroom.data;

/**
 * A knowledge point (or a chosen path of them, name joined with '>'). Two are equal when their
 * ids are.
 */
public class KnowledgeInfo {
	private String name;
	private String id;

	public KnowledgeInfo(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof KnowledgeInfo)) {
			return false;
		}
		String other = ((KnowledgeInfo) o).id;
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
