/*
 * Adapter that lists recorded videos, each row showing a thumbnail, a name derived from the file
 * name, and a delete button. Rows reuse a ViewHolder stored in the view's tag. Thumbnails are
 * decoded from the video file on first display and kept in a static cache of soft references keyed
 * by file name, so they are shared by every adapter instance and can be reclaimed under memory
 * pressure. Delete removes both the file on disk and the list entry.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListAdapter extends BaseAdapter {

	class ViewHolder {
		public ImageView thumbnailIv;
		public TextView videoNameTv;
		public ImageButton delete;
	}

	private List<VideoRecordInfo> m_videoList;
	private LayoutInflater m_inflate;
	/**
	 * Keyed by the name after the last slash, so two videos with the same name in different
	 * folders share one cached thumbnail.
	 */
	private static Map<String, SoftReference<Bitmap>> thumbBitmaps = new HashMap<String, SoftReference<Bitmap>>();
	public static long subjectId = -1;
	private boolean isEdit = false;
	
	private int thumbWidth;
	private int thumbHeight;
	public VideoListAdapter(LauncherActivity activity, List<VideoRecordInfo> videoList) {
		m_videoList = videoList;
		m_inflate = LayoutInflater.from(activity);
		thumbWidth = activity.getResources().getDimensionPixelSize(R.dimen.SIZE_60);
		thumbHeight = activity.getResources().getDimensionPixelSize(R.dimen.SIZE_45); 
	}
	
	@Override
	public int getCount() {
		return m_videoList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the item id.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = m_inflate.inflate(R.layout.video_list_item, null);
			holder.thumbnailIv = (ImageView) convertView.findViewById(R.id.video_thumbimage);
			holder.videoNameTv = (TextView) convertView.findViewById(R.id.video_name);
			holder.delete= (ImageButton) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Bitmap thumbBitmap = null;
		// Takes the text after the last "/" of the file name, for example "/a/b/clip_7.mp4" gives
		// "clip_7.mp4".
		String videoName = m_videoList.get(position).getFilename().
				substring(m_videoList.get(position).getFilename().lastIndexOf("/") + 1);
		// A hit needs the soft reference to still hold its bitmap; a cleared reference falls
		// through and the thumbnail is rebuilt.
		if (thumbBitmaps.containsKey(videoName)
				&& thumbBitmaps.get(videoName).get() != null) {
			thumbBitmap = thumbBitmaps.get(videoName).get();
		} else {
			// The thumbnail is decoded on the thread calling getView, then cached for later binds.
			thumbBitmap = getVideoThumbnail(
					m_videoList.get(position).getFilepath(), 
					thumbWidth, thumbHeight, MediaStore.Video.Thumbnails.MINI_KIND);
			thumbBitmaps.put(videoName, new SoftReference<Bitmap>(thumbBitmap));
		}
		holder.thumbnailIv.setImageBitmap(thumbBitmap);
		// replace removes every ".mp4" in the name before StringUtil formats it.
		holder.videoNameTv.setText(StringUtil.getDateFormat(videoName.replace(".mp4", "")));
		// The listener is set again on every bind so it captures the position this view currently
		// shows.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards against a stale position after earlier deletions shrank the list.
				if(position < m_videoList.size()){
					//删除本地文件
					File file = new File(m_videoList.get(position).getFilepath());
					// The delete result is not checked; the list entry is removed even if the file
					// stays.
					file.delete();
					m_videoList.remove(position);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
	public boolean isEdit() {
		return isEdit;
	}
	
	public void setEdit() {
		this.isEdit = !isEdit;
	}
	/**
	 * Builds a MINI_KIND frame from the video, then scales and center-crops it to width by height;
	 * OPTIONS_RECYCLE_INPUT recycles the intermediate frame.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
}
