/*
 * Shows each string of the given array as a text cell in a grid, reusing recycled cells. The array
 * passed to the constructor replaces the field's initial values, and the position doubles as the
 * item id.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;

public class MetricAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private String []metrics = {"直角三角形", "圆形", "正方形", "梯形", "四边形", "椭圆"};
	
	private LayoutInflater m_inflater;
	
	public MetricAdapter(Context context, String []metrics) {
		mContext = context;
		this.metrics = metrics;
		m_inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return metrics.length;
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
		if(null == convertView) {
			convertView = m_inflater.inflate(R.layout.metric_item, null);
		}
		
		TextView tv = (TextView) convertView.findViewById(R.id.metric_tv);
		
		// Positions run from 0 to metrics.length - 1, matching getCount.
		tv.setText(metrics[position]);
		
		return convertView;
	}

}
