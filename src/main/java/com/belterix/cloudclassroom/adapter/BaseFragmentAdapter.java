/*
 * Base adapter that splits row building into two steps: a subclass returns a view from initView,
 * and getView then passes that view to setupView to be filled.
 */
package com.belterix.cloudclassroom.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragmentAdapter extends BaseAdapter{

	private Map<Integer, View> mapCacheView =  null;

	@SuppressLint("UseSparseArrays")
	public BaseFragmentAdapter() {
		mapCacheView = new HashMap<Integer, View>();
	}

	@Override
	public void notifyDataSetChanged() {
		// The position-to-view map is emptied before the list is told to redraw.
		if(mapCacheView != null)
			mapCacheView.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setupView(position, initView(position, convertView, parent));
	}

	public abstract View initView(int position, View convertView, ViewGroup parent);
	public abstract View setupView(int position, View convertView);

}
