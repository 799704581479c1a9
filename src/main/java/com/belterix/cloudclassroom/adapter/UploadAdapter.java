/*
 * Binds a list of file paths to thumbnail rows, each with a remove button, where an empty-string
 * entry stands for an add slot. getView picks a video-frame or image decode by the path's
 * extension and scales the bitmap to 90 by 90. The remove button edits the same list the caller
 * passed in, then calls notifyDataSetChanged so the list view rebinds.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;

import java.util.List;

public class UploadAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list reference itself, so removals made here are seen by the caller too.
	 */
	private List<String> m_paths = null;
	
	private LayoutInflater m_inflater;
	
	public UploadAdapter(Context context, List<String> paths) {
		m_paths = paths;		
		m_inflater = LayoutInflater.from(context);
	}	
	
	@Override
	public int getCount() {
		return m_paths.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = m_inflater.inflate(R.layout.upload_popupwindow_item,
					null);
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.remove_pic = (Button) convertView
					.findViewById(R.id.remove_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The empty-string slot shows the add drawable and hides remove, so it cannot itself be
		// removed.
		if ("".equals(m_paths.get(position))) {
			holder.pic.setImageResource(R.drawable.blankboard_add);
			holder.remove_pic.setVisibility(View.GONE);
		}
		else {
			// The extension test ignores case and matches anywhere in the path; any other path is
			// treated as a video.
			if (!m_paths.get(position).toLowerCase().contains(".png")
					&& !m_paths.get(position).toLowerCase().contains(".jpg")
					&& !m_paths.get(position).toLowerCase().contains(".bmp")
					&& !m_paths.get(position).toLowerCase().contains(".gif")) {
				Bitmap bitmap = BitmapUtils.getVideoThumbnail(m_paths.get(position), 1);
				if(bitmap != null) {
					bitmap = BitmapUtils.getTailoredBitmap(bitmap, 90, 90);
				}
				holder.pic.setImageBitmap(bitmap);
				holder.remove_pic.setVisibility(View.VISIBLE);
			}
			else {
				Bitmap bitmap = BitmapUtils.getBitmapFromResource(m_paths.get(position), 90);	
				bitmap = BitmapUtils.getTailoredBitmap(bitmap, 90, 90);
				holder.pic.setImageBitmap(bitmap);
				holder.remove_pic.setVisibility(View.VISIBLE);
			}
		}

		// A new listener is set on every bind because recycled rows change position. Example: with
		// nine real paths, removing one leaves eight with a real path at index 7, so an empty slot
		// is appended again.
		holder.remove_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_paths.remove(position);
						if (m_paths.size() == 8
								&& !"".equals(m_paths.get(7))) {
							m_paths.add("");
						}
						notifyDataSetChanged();
					}
		});
		return convertView;
	}
	
	/**
	 * Stored in each row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView pic;
		public Button remove_pic;
	}
}
