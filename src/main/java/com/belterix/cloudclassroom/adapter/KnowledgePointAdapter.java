/*
 * Shows each KnowledgeInfo's name in a row and keeps one selected index. Each row's click listener
 * changes that index, rebinds every row so the backgrounds follow, and then tells the
 * KnowledgeSelect listener whether the tapped item is now selected.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.KnowledgeInfo;

import java.util.List;

/**
 * One level of knowledge points. At most one row is selected: tapping a row selects it, tapping
 * the selected row again clears it; each change is reported to the listener.
 */
public class KnowledgePointAdapter extends BaseAdapter {
	private List<KnowledgeInfo> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * -1 means no row is selected. Any other value is a position in list.
	 */
	private int selected = -1;
	private KnowledgeSelect knowledgeSelect;

	public KnowledgePointAdapter(Context context, List<KnowledgeInfo> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_knowledge_point, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(list.get(position).getName());
		// The colour is set on every bind. A recycled view would otherwise keep the colour of the
		// position it showed before.
		convertView.setBackgroundColor(context.getResources().getColor(
				position == selected ? R.color.checked_back : R.color.white));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: selected is 2. Tapping row 2 gives isSelect false and selected -1, and
				// the listener gets (false, item 2). Tapping row 4 instead sets selected to 4, and
				// the listener gets (true, item 4).
				boolean isSelect = selected != position;
				selected = isSelect ? position : -1;
				// The rows are redrawn before the listener runs, so the highlight has already
				// moved when the listener's own work starts.
				notifyDataSetChanged();
				if (knowledgeSelect != null) {
					knowledgeSelect.onSelect(isSelect, list.get(position));
				}
			}
		});
		return convertView;
	}

	public void setKnowledgeSelectListener(KnowledgeSelect knowledgeSelect) {
		this.knowledgeSelect = knowledgeSelect;
	}

	public interface KnowledgeSelect {
		void onSelect(boolean isSelect, KnowledgeInfo info);
	}
}
