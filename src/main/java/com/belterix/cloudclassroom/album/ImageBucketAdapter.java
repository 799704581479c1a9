/*
 * Binds each ImageBucket to a cell showing its name, its count and its first item as cover, loaded
 * by this adapter's BitmapCache. The static callback is also used by the other album grids. It
 * works only because every caller tags the ImageView with the same path it passes as sourcePath,
 * which BitmapCache hands back as params[0].
 */
package com.belterix.cloudclassroom.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;

import java.util.List;

/**
 * Grid of album folders: the first picture as cover, the folder name and its picture count.
 */
public class ImageBucketAdapter extends BaseAdapter {

	private List<ImageBucket> dataList;
	private LayoutInflater inflater;
	private BitmapCache cache = new BitmapCache();

	public ImageBucketAdapter(Context context, List<ImageBucket> list) {
		dataList = list;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.item_image_bucket, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.photoselect_list_image);
		TextView tv = (TextView) convertView.findViewById(R.id.photoselect_list_text);
		ImageBucket bucket = dataList.get(position);
		// For a bucket named "Camera" with count 12, the text is "Camera(12)". The count is the
		// field that AlbumHelper increases with each added item.
		tv.setText(bucket.bucketName + "(" + bucket.count + ")");
		if (bucket.imageList.isEmpty()) {
			// Clearing the tag means a load still pending for the bucket this cell showed before
			// cannot match, so it is not drawn.
			iv.setTag(null);
			iv.setImageBitmap(null);
		} else {
			ImageItem cover = bucket.imageList.get(0);
			iv.setTag(cover.imagePath);
			cache.displayBmp(iv, cover.thumbnailPath, cover.imagePath, callback);
		}
		return convertView;
	}

	/**
	 * The callback keeps no state, so one static instance serves every adapter and cache.
	 */
	public static final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// A recycled row may show another item by now; only its own path is drawn.
			if (params.length > 0 && params[0] != null && params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};
}
