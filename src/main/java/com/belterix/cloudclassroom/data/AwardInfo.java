package com.belterix.cloudclassroom.data;

import java.util.List;

/**
 * The student's stars today and the class ranking (highest reward first).
 */
public class AwardInfo {
	private int todayReward;
	private List<AwardRankItem> rankList;

	public int getTodayReward() {
		return todayReward;
	}

	public List<AwardRankItem> getRankList() {
		return rankList;
	}
}
