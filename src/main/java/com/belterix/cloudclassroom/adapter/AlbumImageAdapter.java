/*
 * Adapts a list of ImageItem to grid cells. Each cell shows a thumbnail loaded by a BitmapCache
 * that belongs to this adapter. The shared ImageBucketAdapter.callback draws a loaded bitmap only
 * when it still belongs to that cell.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.album.BitmapCache;
import com.belterix.cloudclassroom.album.ImageBucketAdapter;
import com.belterix.cloudclassroom.album.ImageItem;

import java.util.List;

/**
 * Grid of one folder's pictures for a single pick; the grid's item click does the picking.
 */
public class AlbumImageAdapter extends BaseAdapter {

	private List<ImageItem> dataList;
	private LayoutInflater inflater;
	private BitmapCache cache = new BitmapCache();

	public AlbumImageAdapter(Context context, List<ImageItem> list) {
		dataList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so getItem and getView are never asked for a position.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_image_grid, parent, false);
			// The pick mark is hidden only when the cell is inflated. A recycled cell keeps GONE,
			// so it never needs hiding again.
			convertView.findViewById(R.id.photoselect_text).setVisibility(View.GONE);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.photoselect_image);
		ImageItem item = dataList.get(position);
		// The tag must be the same path that is passed as sourcePath below, because the shared
		// callback compares the two before drawing.
		iv.setTag(item.imagePath);
		cache.displayBmp(iv, item.thumbnailPath, item.imagePath, ImageBucketAdapter.callback);
		return convertView;
	}
}
