/*
 * Lays out student groups as cards in a GridView, with each card holding a nested
 * InnerSlidableGridView driven by its own StudentGroupAdapter. Entries whose id is "-1" or "-2"
 * are not real groups and render as a create-group tile or a no-data tile. getItemViewType picks
 * the layout state, and getView sets visibility and content for that state on a shared item
 * layout.
 */
package com.belterix.cloudclassroom.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.StudentGroupInfo;
import com.belterix.cloudclassroom.ui.InnerSlidableGridView;

import java.util.List;

public class StudentGroupListAdapter extends BaseAdapter{

	private LauncherActivity activity;
	private List<StudentGroupInfo> list;
	/**
	 * View type values are 1 to 3 and must stay below getViewTypeCount.
	 */
	private int VIEW_TYPE_ITEM = 1;
	private int VIEW_TYPE_PLUS = 2;
	private int VIEW_TYPE_NODATA = 3;
	private GridView parentView;
	public StudentGroupListAdapter(LauncherActivity activity,List<StudentGroupInfo> list,GridView parent){
		this.activity = activity;
		this.list = list;
		this.parentView = parent;
	}
	
	public void setList(List<StudentGroupInfo> list){
		this.list = list;
		this.notifyDataSetChanged();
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
	public int getViewTypeCount() {
		// AdapterView recycling requires every getItemViewType value to be below this count; 4
		// covers the largest type, 3.
		return 4;
	}
	@Override
	public int getItemViewType(int position) {
		//-1为添加按钮，-2为暂无
		return "-1".equals(list.get(position).getId()) ? VIEW_TYPE_PLUS : "-2".equals(list.get(position).getId()) ? VIEW_TYPE_NODATA : VIEW_TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(activity)
					.inflate(R.layout.item_student_group, null);
			holder = new ViewHolder();
			holder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.tvStudentGroupName = (TextView) convertView.findViewById(R.id.tv_student_group_name);
			holder.tvTeacherName = (TextView) convertView.findViewById(R.id.tv_teacher_name);
			holder.tvNoData = (TextView) convertView.findViewById(R.id.tv_no_data);
			holder.ivDefault = (ImageView) convertView.findViewById(R.id.iv_default);
			holder.ivCreate = (ImageView) convertView.findViewById(R.id.iv_create_group);
			holder.llCreateGroup = (LinearLayout) convertView.findViewById(R.id.ll_create_group);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			// The nested grid is given the outer GridView, passed to setParentViewGroup for its
			// nested scrolling.
			holder.gridView = (InnerSlidableGridView) convertView.findViewById(R.id.gridview);
			holder.gridView.setParentViewGroup(parentView);
			// The nested adapter starts with no students and a null operation, so its remove taps
			// never change a group. Students are supplied on each bind through update.
			holder.adapter = new StudentGroupAdapter(activity, null, null);
			holder.gridView.setAdapter(holder.adapter);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		StudentGroupInfo info = list.get(position);
		if(info != null){
			// Recycled views are matched by view type, so a reused view always came from the same
			// kind of entry and each branch only sets what that kind needs.
			if(VIEW_TYPE_ITEM == getItemViewType(position)){
				//分组成员
				holder.llCreateGroup.setVisibility(View.GONE);
				holder.rlItem.setVisibility(View.VISIBLE);
				holder.adapter.update(info.getStudents());
				holder.tvGroupName.setText(info.getGroupName());
				holder.tvStudentGroupName.setText( info.getName());
				holder.tvTeacherName.setText(info.getTeacherName());
				// The default badge appears only when the group has getDefault() equal to 1 and
				// sits at position 0.
				if(info.getDefault() == 1 && position == 0){
					holder.ivDefault.setVisibility(View.VISIBLE);
				}else{
					holder.ivDefault.setVisibility(View.GONE);
				}
			}else if(VIEW_TYPE_PLUS == getItemViewType(position)){
				//创建分组
				if(activity.isStartCreateGroup){
					holder.llCreateGroup.setVisibility(View.VISIBLE);
					holder.ivCreate.setImageResource(R.drawable.create_group);
					holder.rlItem.setVisibility(View.INVISIBLE);
				}else{
					holder.llCreateGroup.setVisibility(View.GONE);
					holder.rlItem.setVisibility(View.INVISIBLE);
				}
			}else if(VIEW_TYPE_NODATA == getItemViewType(position)){
				//暂无数据
				holder.llCreateGroup.setVisibility(View.VISIBLE);
				holder.ivCreate.setImageResource(R.drawable.img_nodata);
				holder.tvNoData.setVisibility(View.VISIBLE);
				// The no-data tile uses the entry's name as its message text.
				holder.tvNoData.setText(info.getName());
				holder.rlItem.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		InnerSlidableGridView gridView;
		LinearLayout llCreateGroup;
		RelativeLayout rlItem;
		ImageView ivCreate;
		StudentGroupAdapter adapter;
		ImageView ivDefault;
		TextView tvTeacherName;
		TextView tvStudentGroupName;
		TextView tvGroupName;
		TextView tvNoData;
	}
	
	
}
