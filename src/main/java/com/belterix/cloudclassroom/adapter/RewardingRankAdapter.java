/*
 * Shows an award ranking where rows with equal reward share a rank and the next different reward
 * gets the next rank. getView computes each row's rank from the rows above, writes it back into
 * the item with setRankId, and shows a medal only for ranks 1 to 3. setList replaces the list and
 * refreshes.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.AwardRankItem;

import java.util.List;

public class RewardingRankAdapter extends BaseAdapter {
	Context context;
	List<AwardRankItem> items;

	public RewardingRankAdapter(Context cntxt, List<AwardRankItem> rankList) {
		context = cntxt;
		setList(rankList);
	}
	
	public void setList(List<AwardRankItem> rankList) {
		items = rankList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Counts reward changes between neighbouring items from index 0 up to position, starting at 1.
	 * For rewards 10, 10, 8, rankOf(2) checks i=1 (same, stays 1) and i=2 (differs, becomes 2) and
	 * returns 2. Each call walks all earlier rows.
	 */
	private int rankOf(int position) {
		int rank = 1;
		for (int i = 1; i <= position; i++) {
			if (!(items.get(i).getReward() == items.get(i-1).getReward())) {
				rank++;
			}
		}
		return rank;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AwardRankItem item = items.get(position);
		View v;
		// convertView is ignored and a new row is inflated on every call, so no visibility set on
		// an earlier row carries over.
		v = LayoutInflater.from(context).inflate(R.layout.layout_reward_list_item,
				null, false);
		// Every row gets a fixed height taken from the SIZE_100 dimension.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				context.getResources().getDimensionPixelOffset(R.dimen.SIZE_100));
		v.setLayoutParams(param);

		//排名的数字
		TextView tv_rank_index = (TextView) v.findViewById(R.id.id_item_reward_tv_index);		
		// Rank comes from the rows above, so items must be sorted by reward.
		// Example: rewards 10, 10, 8 give ranks 1, 1, 2.
		if (position > 0 && item.getReward() == items.get(position-1).getReward()) {
			tv_rank_index.setText(rankOf(position-1)+"");
			item.setRankId(rankOf(position-1));
		} else {
			// The first row is rank 1; otherwise a changed reward is one more than the previous
			// row's rank. Example: rewards 10, 8 give 1, then rankOf(0)+1 = 2.
			int rankIndex = position > 0?rankOf(position-1)+1:1;
			tv_rank_index.setText(rankIndex+"");
			item.setRankId(rankIndex);
		}
		
		//排名人名字，排名奖牌，奖牌数
		TextView tv_user_name = (TextView) v.findViewById(R.id.id_item_reward_tv_name);
		tv_user_name.setText(item.getName());
		
		TextView tv_reward_count = (TextView) v.findViewById(R.id.id_item_reward_tv_rewardcount);
		tv_reward_count.setText(item.getReward()+"颗");

		ImageView iv_rank_pedal =  (ImageView) v.findViewById(R.id.id_item_reward_iv_rewarding);
		
		// Reads back the rank just stored by setRankId. Any rank above 3 hides the medal but keeps
		// its space.
		switch (items.get(position).getRankId()) {
		case 1:
			iv_rank_pedal.setImageResource(R.drawable.rank1st);
			break;
		case 2:
			iv_rank_pedal.setImageResource(R.drawable.rank2nd);
			break;
		case 3:
			iv_rank_pedal.setImageResource(R.drawable.rank3rd);
			break;
		default:
			iv_rank_pedal.setVisibility(View.INVISIBLE);
			break;
		}
		return v;
	}
}
