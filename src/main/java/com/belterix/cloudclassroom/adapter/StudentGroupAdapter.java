/*
 * Shows one group's students as cells with an avatar, a name and an optional remove button. update
 * swaps the list and showClose toggles the remove buttons, and both refresh the view. A remove tap
 * asks GroupStudentOperation to take the student. Only when it returns true is the student removed
 * from this adapter's list, which is the same list object the caller supplied.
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
import com.belterix.cloudclassroom.interfaces.GroupStudentOperation;
import com.belterix.cloudclassroom.utils.ImageLoaderUtils;
import com.belterix.cloudclassroom.utils.bitmap.BitmapManager;

import java.util.List;

public class StudentGroupAdapter extends BaseAdapter{
	private Context context;
	private List<UserInfo> list;
	private boolean showClose = false;
	private BitmapManager bitmapManager;
	private GroupStudentOperation operation;
	public StudentGroupAdapter(Context context,List<UserInfo> list,GroupStudentOperation operation){
		this.context = context;
		this.list = list;
		this.operation = operation;
		// The BitmapManager is created here, but avatars are loaded through ImageLoaderUtils.
		this.bitmapManager = new BitmapManager(context);
	}
	
	public void update(List<UserInfo> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	public void showClose(boolean showClose){
		this.showClose = showClose;
		this.notifyDataSetChanged();
	}
	
	public boolean isShowClose(){
		return showClose;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero cells, which covers adapters built with a null list before update
		// is called.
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
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_group_student_child_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivClose = (ImageView) convertView.findViewById(R.id.iv_close);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Binds data for every position, so a recycled view always shows the current student.
		if(list != null){
			UserInfo student = list.get(position);
			if(student != null){
				// The default head is set before loadAvatar so a recycled cell starts from the
				// placeholder, not the previous student's photo.
				holder.ivPhoto.setImageResource(R.drawable.icon_student_default_head);
				
				// Prefers getId and falls back to getUid. When both are null, loadAvatar is called
				// with an empty id.
				String id = "";
				if(student.getId() != null){
					id = student.getId();
				}else if(student.getUid() != null){
					id = student.getUid();
				}
				ImageLoaderUtils.loadAvatar(id,holder.ivPhoto,false);
				holder.tvName.setText(student.getName());
				if(showClose){
					holder.ivClose.setVisibility(View.VISIBLE);
				}else{
					holder.ivClose.setVisibility(View.GONE);
				}
				// Students flagged isDual get a red name background; the else branch resets it
				// because cells are reused.
				if(student.isDual()){
					holder.tvName.setBackgroundResource(R.color.red);
				}else{
					holder.tvName.setBackgroundResource(R.color.transparent);
				}
				// A new listener is attached on each bind, capturing this bind's position. A null
				// operation makes the tap do nothing.
				holder.ivClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(operation != null){
							UserInfo userInfo = list.get(position);
							if(operation.addUserInfo2UnGroupList(userInfo)){
								// Removes by index from the shared list, then refreshes so the
								// remaining students shift up.
								list.remove(position);
								notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView ivPhoto;
		ImageView ivClose;
		TextView tvName;
	}

}
