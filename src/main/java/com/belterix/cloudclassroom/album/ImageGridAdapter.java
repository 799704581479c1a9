/*
 * The pick map comes from the caller and is changed in place, with Bimp.drr updated in step. So
 * whoever holds the map sees the picks. selectTotal is a separate counter, not the map's size. The
 * caller seeds it with setSelectTotal, and the limit check uses only this counter. Thumbnails load
 * as in the other album grids, through this adapter's BitmapCache and ImageBucketAdapter.callback.
 */
package com.belterix.cloudclassroom.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.CToast;

import java.util.List;
import java.util.Map;

/**
 * Grid of one folder's pictures for multiple choice. A tap picks or drops a picture in the shared
 * map (keyed by path) up to the limit; the text callback gets the new total.
 */
public class ImageGridAdapter extends BaseAdapter {

	public interface TextCallback {
		void onListen(int count);
	}

	private Context context;
	private List<ImageItem> dataList;
	private Map<String, ImageItem> map;
	private int limit;
	/**
	 * Starts at 0 and is never read from the map. It must match the picks already in the map, or
	 * the limit check counts wrong.
	 */
	private int selectTotal;
	private TextCallback textCallback;
	private LayoutInflater inflater;
	private BitmapCache cache = new BitmapCache();

	public ImageGridAdapter(Context context, List<ImageItem> list, Map<String, ImageItem> map) {
		// With no limit given, at most 9 pictures can be picked.
		this(context, list, map, 9);
	}

	public ImageGridAdapter(Context context, List<ImageItem> list, Map<String, ImageItem> map, int limit) {
		this.context = context;
		this.dataList = list;
		this.map = map;
		this.limit = limit;
		inflater = LayoutInflater.from(context);
	}

	public void setSelectTotal(int total) {
		selectTotal = total;
	}

	public void setTextCallback(TextCallback callback) {
		textCallback = callback;
	}

	@Override
	public int getCount() {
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
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.photoselect_image);
		final View mark = convertView.findViewById(R.id.photoselect_text);
		final ImageItem item = dataList.get(position);
		iv.setTag(item.imagePath);
		cache.displayBmp(iv, item.thumbnailPath, item.imagePath, ImageBucketAdapter.callback);
		// The mark is taken from the map, not from item.isSelected, so a rebound row shows what
		// the shared map holds.
		mark.setVisibility(map.containsKey(item.imagePath) ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dropping a pick is always allowed; the limit is checked only when adding. With
				// limit 9 and selectTotal 9, tapping a picked item lowers the total to 8. Tapping
				// an unpicked item shows the toast and changes nothing.
				if (map.containsKey(item.imagePath)) {
					map.remove(item.imagePath);
					Bimp.drr.remove(item.imagePath);
					item.isSelected = false;
					selectTotal--;
				} else if (selectTotal >= limit) {
					CToast.showToast(context, context.getString(R.string.more_than_limit_msg, limit));
					// The limit case returns before the mark and the text callback, so the total
					// shown does not change.
					return;
				} else {
					map.put(item.imagePath, item);
					Bimp.drr.add(item.imagePath);
					item.isSelected = true;
					selectTotal++;
				}
				// The listener is set again on every bind, so this mark and item belong to the row
				// the view currently shows.
				mark.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
				if (textCallback != null) {
					textCallback.onListen(selectTotal);
				}
			}
		});
		return convertView;
	}
}
