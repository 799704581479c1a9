/*
 * Binds a list of AppBeans into rows that show an icon and a name, reusing inflated rows through a
 * ViewHolder kept in each row's tag. Every bind sets the icon background again, so a recycled row
 * never keeps the previous entry's picture.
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
import com.belterix.cloudclassroom.data.AppBeans;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.util.ArrayList;

public class AppsAdapter extends BaseAdapter {

	private ArrayList<AppBeans> mData;
	private Context mContext;
	public AppsAdapter(Context context, ArrayList<AppBeans> appData) {
		super();
		this.mContext = context;
		this.mData = appData;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before any data arrives.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apps_layout,null, false);
            viewHolder.appIcon = (ImageView)convertView.findViewById(R.id.id_icon);
            viewHolder.appName = (TextView)convertView.findViewById(R.id.id_name);
            // Storing the holder in the tag lets later calls for a recycled row skip the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // mData is read directly here, which is only reached when getCount reported rows, that is
        // with a non-null list.
        String appType = mData.get(position).getType();
        if(!StringUtil.isEmpty(appType)){
   		 	// only module apps carry a drawable resource
   		 	if(!"native".equals(appType) && !"http".equals(appType) && "module".equals(appType)){
   		 		viewHolder.appIcon.setBackgroundResource(mData.get(position).getDrawRes());
   		 	}else{
   		 		// Resource 0 clears the background, so native and http entries show no stale icon
   		 		// left over from a recycled row.
   		 		viewHolder.appIcon.setBackgroundResource(0);
   		 	}
            // Name and icon are bound here; an entry without a type gets both cleared.
            viewHolder.appName.setText(mData.get(position).getName());
        }else{
            viewHolder.appIcon.setBackgroundResource(0);
            viewHolder.appName.setText("");
        }
        return convertView;
	}

	static class ViewHolder{
        ImageView appIcon;
        TextView appName;
    }
}
