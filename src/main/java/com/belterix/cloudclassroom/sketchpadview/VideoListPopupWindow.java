/*
 * Lists the .mp4 recordings found in the video record directory, newest first, in a popup, and
 * hands the tapped file's path to the parent fragment for playback. The LauncherActivity
 * constructor inflates the layout and sizes the window. initViews then scans the directory into
 * m_videoList before binding the adapter to it, and setListeners wires row taps and the back
 * button. A row tap only starts playback if setParent was called beforehand; otherwise it just
 * closes the window. autoDismiss closes the window with a toast when the scan found nothing.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.DirManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoListPopupWindow extends BasePopupWindow {
	
	/**
	 * Set only through setParent; while it is null, tapping a row just dismisses the popup.
	 */
	private BlankBoardFragment mParent;
	
	private LauncherActivity mActivity;
	
	private View m_view;
	
	private ListView mListView;
	
	private Button mBack;
	
	private VideoListAdapter m_adapter;
	
	/**
	 * Filled once by getVideoList before the adapter is built, and read by list position in the
	 * click listeners, so its order has to match the rows shown.
	 */
	private List<VideoRecordInfo> m_videoList = new ArrayList<VideoRecordInfo>();

	/**
	 * Only calls the base constructor; no layout, list or listeners are set up on this path.
	 */
	protected VideoListPopupWindow(Context mContext) {
		super(mContext);
	}

	public VideoListPopupWindow(LauncherActivity activity) {
		mActivity = activity;
		m_view = LayoutInflater.from(activity).inflate(R.layout.video_list_popupwindow, null);
		setContentView(m_view);
		setWidth(activity.getResources().getDimensionPixelOffset(R.dimen.SIZE_500));
		setHeight(activity.getResources().getDimensionPixelOffset(R.dimen.SIZE_300));
		// A non-null background drawable is set together with outside-touchable so that a touch
		// outside the window can close it.
		super.setFocusable(true);
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(true);
		
		initViews();
		setListeners();
	}


	private void initViews() {
		mListView = (ListView) m_view.findViewById(R.id.listview);
		// The scan must run before the adapter is created so the first layout already contains the
		// recordings.
		getVideoList();
		m_adapter = new VideoListAdapter(mActivity, m_videoList);
		mListView.setAdapter(m_adapter);
		mBack = (Button)m_view.findViewById(R.id.back);
	}
	
	private void setListeners(){
		mListView.setOnItemClickListener(mEditListener);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private AdapterView.OnItemClickListener mEditListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(mParent!=null){
				// The position is used directly as an index into m_videoList, which relies on the
				// rows being shown in list order.
				mParent.onPlayVideo(m_videoList.get(position).getFilepath());
			}
			dismiss();
		}

	};
	

	
	
	private AdapterView.OnItemClickListener mDeleteListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Flips the tapped entry's checked flag; the refresh redraws the row with its new
			// state.
			m_videoList.get(position).setChecked(!m_videoList.get(position).isChecked());
			m_adapter.notifyDataSetChanged();
		}

	};
	
	/**
	 * Checked entries are gathered into a separate list and removed after the loop, because
	 * removing from m_videoList while iterating over it would throw
	 * ConcurrentModificationException. An entry is dropped from the list even if its file could
	 * not be deleted.
	 */
	private void delete(){
		List<VideoRecordInfo> deleteInfos  = new ArrayList<VideoRecordInfo>();
		for(VideoRecordInfo video: m_videoList){
			if(video.isChecked()){
				deleteInfos.add(video);
				new File(video.getFilepath()).delete();
			}
		}
		m_videoList.removeAll(deleteInfos);
		m_adapter.notifyDataSetChanged();
	}
   
	public void setParent(BlankBoardFragment fragment) { 
		mParent = fragment;
	}
	

	private void getVideoList() {
		try {
			 
			// Each file path is built by plain concatenation of this directory string and the file
			// name, with no separator added.
			String capture = DirManager.buildVideoRecordPath();
			File file = new File(capture);
			if (file.exists() && file.isDirectory()) {
				// If list() returns null, the loop throws and the catch below swallows the
				// exception, so the list stays empty and autoDismiss will close the popup.
				String fileNames[] = file.list();
				for (String fileName : fileNames) {
					// Matches ".mp4" anywhere in the name, so both clip.mp4 and clip.mp4.tmp are
					// listed.
					if (fileName.contains(".mp4")) {
						VideoRecordInfo videoRecordInfo = new VideoRecordInfo();
						videoRecordInfo.setFilepath(capture + fileName);
						videoRecordInfo.setFilename(fileName);
						videoRecordInfo.setLastModified(new File(capture + fileName).lastModified());
						m_videoList.add(videoRecordInfo);
					}
				}

				order();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Newest recordings first
	private void order() {
		Collections.sort(m_videoList, new Comparator<VideoRecordInfo>() {
			@Override
			public int compare(VideoRecordInfo lhs, VideoRecordInfo rhs) {
				// Compares rhs to lhs to get a descending order: with lhs at 1000 and rhs at 2000,
				// the result is positive, so the 2000 entry is placed first.
				return Long.valueOf(rhs.getLastModified()).compareTo(lhs.getLastModified());
			}
		});

	}
	
	public void autoDismiss() {
		// Checks the size of the completed scan, so it should be called after construction.
		if (m_videoList.size() == 0) {
			CToast.showToast(mActivity, R.string.no_data_msg); 
			dismiss();
		}
	}	
}
