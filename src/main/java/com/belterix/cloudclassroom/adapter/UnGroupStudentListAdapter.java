/*
 * Each row shows one UnGroupStudent section: a header and a grid. Every inflated row gets its own
 * SearchListAdapter, and each bind gives that adapter the section's list. A click hands the
 * student to GroupStudentOperation; this adapter changes no data itself.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.UnGroupStudent;
import com.belterix.cloudclassroom.data.UserInfo;
import com.belterix.cloudclassroom.interfaces.GroupStudentOperation;

import java.util.List;

/**
 * The class's students not yet in the group, one row per pinyin initial (header and a grid of
 * students). Tapping a student hands it to the operation to move it into the group.
 */
public class UnGroupStudentListAdapter extends BaseAdapter {
	private Context context;
	private List<UnGroupStudent> list;
	private GroupStudentOperation operation;

	public UnGroupStudentListAdapter(Context context, List<UnGroupStudent> list, GroupStudentOperation operation) {
		this.context = context;
		this.list = list;
		this.operation = operation;
	}

	public void setList(List<UnGroupStudent> list) {
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final GridView gridView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ungroup_student, null);
			gridView = (GridView) convertView.findViewById(R.id.gv_students);
			// The inner adapter starts with a null list, so the grid is empty until the first bind
			// below gives it a section.
			gridView.setAdapter(new SearchListAdapter(context, null));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					if (operation != null) {
						// The student is read from the grid's adapter at click time. That adapter
						// holds the section most recently bound to this row, so a recycled row
						// picks from the section it currently shows.
						operation.moveUnGroupStudent2GroupList((UserInfo) gridView.getAdapter().getItem(pos));
					}
				}
			});
		} else {
			// A recycled row keeps its grid, its inner adapter and its click listener. Only the
			// list is swapped below.
			gridView = (GridView) convertView.findViewById(R.id.gv_students);
		}
		UnGroupStudent section = list.get(position);
		// A section whose students have all been moved shows nothing.
		convertView.findViewById(R.id.tv_header).setVisibility(section.getList().isEmpty() ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.tv_header)).setText(section.getHeader());
		((SearchListAdapter) gridView.getAdapter()).setList(section.getList());
		return convertView;
	}
}
