/*
 * Binds each UserInfo to a grid cell with a default head image, an avatar loaded by
 * ImageLoaderUtils, and the user's name. The list can be replaced with setList or shortened with
 * removePosition, and both redraw the grid. A null list shows no cells.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.UserInfo;
import com.belterix.cloudclassroom.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Grid of students (avatar and name), used for search results and for the students of one
 * pinyin section.
 */
public class SearchListAdapter extends BaseAdapter {
	private Context context;
	private List<UserInfo> list;

	public SearchListAdapter(Context context, List<UserInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<UserInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void removePosition(int position) {
		// A null list or an out-of-range position does nothing, so a stale position cannot throw.
		if (list != null && position >= 0 && position < list.size()) {
			list.remove(position);
			notifyDataSetChanged();
		}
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_student_child_item, null);
			// The close icon is hidden only on inflation. Recycled cells keep that state.
			convertView.findViewById(R.id.iv_close).setVisibility(View.GONE);
		}
		UserInfo user = list.get(position);
		ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
		// The default head is set before the load starts, so a recycled cell does not show the
		// previous user's avatar while the new one arrives.
		ivPhoto.setImageResource(R.drawable.icon_student_default_head);
		// The avatar is looked up by id when it is present, and by uid otherwise.
		ImageLoaderUtils.loadAvatar(user.getId() != null ? user.getId() : user.getUid(), ivPhoto, false);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getName());
		return convertView;
	}
}
