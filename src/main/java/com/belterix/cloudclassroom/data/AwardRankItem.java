package com.belterix.cloudclassroom.data;

/**
 * A row of the class award ranking. rankId is worked out by the list, not sent.
 */
public class AwardRankItem {
	private String name;
	private int reward;
	private int rankId;

	public String getName() {
		return name;
	}

	public int getReward() {
		return reward;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public int getRankId() {
		return rankId;
	}

	public void setRankId(int rankId) {
		this.rankId = rankId;
	}
}
