/*
 * Finds the recorded .mp4 videos in the recording directory on a background executor, splits them
 * into uploaded and not-uploaded lists using a persistent upload cache keyed by file name, and
 * sorts each list newest first. It then posts a message so that the handler binds both lists to
 * two grids. Adapter callbacks lead to a delete confirmation, an upload popup or an external
 * player. The popup reports progress, completion and errors back here. When an upload completes,
 * its item moves from the un-uploaded list to the uploaded list and is recorded in the cache.
 * Every change to a list is followed by refresh so the grids stay in step.
 */
package com.belterix.cloudclassroom.fragment;

import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.WeiKeListAdapter;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.dialog.LoadingProgressDialog;
import com.belterix.cloudclassroom.sketchpadview.SubjectPopupWindow;
import com.belterix.cloudclassroom.sketchpadview.VideoRecordInfo;
import com.belterix.cloudclassroom.ui.MyGridView;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.DateUtils;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.WeakHandler;
import com.belterix.cloudclassroom.utils.WeiKeListUploadCacheManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WeikeListFragment extends BaseFragment implements WeiKeListAdapter.WeiKeOperation,
		SubjectPopupWindow.UploadVideoEndListener {
	
	private View view;
	private TextView tvBack;
	private MyGridView gvUnUpLoad;
	private LinearLayout llUnUpload;
	private WeiKeListAdapter unUploadAdapter;
	private WeiKeListAdapter uploadAdapter;
	private MyGridView gvUpload;
	private LinearLayout llUpload;
	private TextView tvNoData;
	private TextView tvEmptyUpload;
	private LoadingProgressDialog progressDialog;
	
	/**
	 * Both lists are filled by the worker in initData, then changed by deletes and upload
	 * completion, and are read by refresh.
	 */
	public List<VideoRecordInfo> unUploadVideoList = new ArrayList<VideoRecordInfo>();
	public List<VideoRecordInfo> uploadVideoList = new ArrayList<VideoRecordInfo>();
	private static final int LOAD_VIDEO_LIST_SUCCESS = 1;
	/**
	 * Receives the single completion message that initData sends.
	 */
	private Handler mHandler = new Handler(this);
	/**
	 * Assigned only here. When it is false, every video found goes into the uploaded list and
	 * uploading is not offered.
	 */
	private boolean isAssistent = true;

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_weike_list, null,false);
		tvBack = (TextView) view.findViewById(R.id.id_btn_back);
		gvUnUpLoad = (MyGridView) view.findViewById(R.id.gv_un_upload);
		gvUpload = (MyGridView) view.findViewById(R.id.gv_upload);
		llUpload = (LinearLayout) view.findViewById(R.id.ll_upload);
		tvNoData = (TextView) view.findViewById(R.id.tv_nodata);
		tvEmptyUpload = (TextView) view.findViewById(R.id.tv_empty_upload);
		llUnUpload = (LinearLayout) view.findViewById(R.id.ll_un_upload);
		// The un-uploaded section is made visible only in assistant mode; otherwise it keeps the
		// layout's own visibility.
		if(isAssistent) {
			llUnUpload.setVisibility(View.VISIBLE);
		}
		initData();
		setListeners();
		
		return view;
	}
	
	private static class Handler extends WeakHandler<WeikeListFragment> {

		public Handler(WeikeListFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			final WeikeListFragment fragment = getOwner();
			// The loading indicator is hidden for any message, so it also closes after the failure
			// path in initData, which sends the same message.
			fragment.base_act.hideloading();
			switch (msg.what) {
			case LOAD_VIDEO_LIST_SUCCESS:
				fragment.refresh();
				break;
			}
		}
	}
	
	/**
	 * Each adapter is created the first time its list is non-empty and is only notified after
	 * that. For example, a first load with 3 un-uploaded and 0 uploaded videos creates only the
	 * un-uploaded adapter and hides the upload grid. A later upload completion then creates the
	 * uploaded adapter.
	 */
	private synchronized void refresh() {
		if(unUploadVideoList != null && unUploadVideoList.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			if(unUploadAdapter == null) {
				unUploadAdapter = new WeiKeListAdapter(base_act, unUploadVideoList, isAssistent);
				unUploadAdapter.setOperation(this);
				gvUnUpLoad.setAdapter(unUploadAdapter);
			} else {
				unUploadAdapter.notifyDataSetChanged();
			}
		} else {
			// The existing adapter is still notified when its list becomes empty, so the last
			// deleted item leaves the grid.
			if(unUploadAdapter != null) {
				unUploadAdapter.notifyDataSetChanged();
			}
			if(isAssistent) {
				tvNoData.setVisibility(View.VISIBLE);
			}
		}
				
		if(uploadVideoList != null && uploadVideoList.size() > 0) {
			// The uploaded section's container is shown only in assistant mode, but the grid
			// itself is shown in both modes.
			if(isAssistent) {
				llUpload.setVisibility(View.VISIBLE);
			} else {
				llUpload.setVisibility(View.GONE);
			}
			gvUpload.setVisibility(View.VISIBLE);
			if(uploadAdapter == null) {
				uploadAdapter = new WeiKeListAdapter(base_act, uploadVideoList, isAssistent);
				uploadAdapter.setOperation(this);
				gvUpload.setAdapter(uploadAdapter);
			} else {
				uploadAdapter.notifyDataSetChanged();
			}
		} else {
			llUpload.setVisibility(View.GONE);
			gvUpload.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载已经录制好的视频列表
	 */
	private void initData() {
		// The indicator is shown before the task is submitted. The handler is what hides it.
		base_act.showloadingNotClose();
		AppClassClient.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String capture = DirManager.buildVideoRecordPath();
					File dir = new File(capture);
					// When the directory is absent, the lists stay empty and the message is still
					// sent.
					if (dir.exists() && dir.isDirectory()) {
						String[] files = dir.list();
						for (String file : files) {
							// This is a substring match, not a suffix match, so any name
							// containing ".mp4" anywhere is listed.
							if (file.contains(".mp4")) { // 只加载视频
								VideoRecordInfo info = new VideoRecordInfo();
								// The file name is appended to capture with no separator added.
								info.setFilepath(capture + file);
								info.setFilename(file);
								info.setLastModified(new File(capture + file).lastModified());
								if(isAssistent) {
									// The cache lookup by bare file name decides which list the
									// video joins.
									if(WeiKeListUploadCacheManager.getInstances(base_act).isUploaded(file)) {
										info.setUploaded(true);
										// The metadata extraction runs here on the worker thread,
										// once per file.
										uploadVideoList.add(getThumbnailBitmapAndLength(info));
									} else {
										info.setUploaded(false);
										unUploadVideoList.add(getThumbnailBitmapAndLength(info));
									}
								} else {
									info.setUploaded(true);
									uploadVideoList.add(getThumbnailBitmapAndLength(info));
								}
							}
						}
						
						// Sorting waits until every file has been added.
						if (uploadVideoList.size() > 0) {
							orderList(uploadVideoList);
						}
						if (unUploadVideoList.size() > 0) {
							orderList(unUploadVideoList);
						}
					}
					mHandler.sendEmptyMessage(LOAD_VIDEO_LIST_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOAD_VIDEO_LIST_SUCCESS);
				}
			}
		});
	}
	
	private void orderList(List<VideoRecordInfo> list) {
		Collections.sort(list, new Comparator<VideoRecordInfo>() {
			@Override
			public int compare(VideoRecordInfo v1, VideoRecordInfo v2) {
				// The arguments are reversed to give descending order. With times 100 and 200,
				// Long.compare(200, 100) returns 1, so the video from 200 comes first.
				return Long.compare(v2.getLastModified(), v1.getLastModified());
			}
		});
	}
	
	/**
	 * 获取视频的截图和视频的长度
	 */
	private VideoRecordInfo getThumbnailBitmapAndLength(VideoRecordInfo info) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			// Any failure is swallowed and the info is returned partly filled. A missing duration
			// makes parseInt throw, so neither the length nor the thumbnail is set.
			mmr.setDataSource(info.getFilepath());
			String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			info.setVideoLength(DateUtils.formatCounterTimeStr(Integer.parseInt(duration)));
			
			// getFrameAtTime takes microseconds, so 1000 asks for the frame near 1 ms.
			Bitmap bitmap = mmr.getFrameAtTime(1000); //获取第一帧图像的bitmap对象
			info.setThumbnailBitmap(bitmap);
		} catch (Exception e) {
		} finally {
			try {
				// Release runs in finally so the retriever is freed on the error path too.
				mmr.release();
			} catch (Exception e) {
			}
		}
		return info;
	}

	private void setListeners() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops this fragment. If bbFrag exists, it becomes the current fragment again and
				// its tabs are shown.
				FragmentNavController fh = new FragmentNavController("weikelistfragment");
				fh.popChildFragment(WeikeListFragment.this);
				if(WeikeListFragment.this.base_act.bbFrag != null) {
					WeikeListFragment.this.base_act.setCurrentFragment(WeikeListFragment.this.base_act.bbFrag);
					WeikeListFragment.this.base_act.bbFrag.setTabVisible();
				}
			}
		});
		// Tapping this clears the uploaded videos directly, with no confirmation dialog.
		tvEmptyUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDeleteAllVideos();
			}
		});
	}

	@Override
	public boolean onSideBarBtnPressed(View v, int position) {
		// Returning false leaves the sidebar press unconsumed.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves the key event unconsumed.
		return false;
	}
	
	/**
	 * 删除对话框
	 */
	private void showDeleteDialog(final VideoRecordInfo item) {
		final CommonSubmitDialog dialog = new CommonSubmitDialog(base_act);
		dialog.setTitle(R.string.notice_msg);
		dialog.setMessage(base_act.getString(R.string.delete_weike_tips, item.getFilename()));
		dialog.setPositiveButton(R.string.sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletion runs before the dialog closes.
						deleteVideo(item);
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	private void deleteVideo(final VideoRecordInfo item) {
		try {
			// The result of delete is not checked, so the list entry is removed even if the file
			// remains.
			new File(item.getFilepath()).delete();
			// The item's own flag selects its list. Uploaded entries are also dropped from the
			// cache, so a new recording with the same name starts out not uploaded.
			if(item.isUploaded()) {
				if(uploadVideoList != null) {
					uploadVideoList.remove(item);
					WeiKeListUploadCacheManager.getInstances(base_act).remove(item.getFilename());
				}
			} else {
				if(unUploadVideoList != null) {
					unUploadVideoList.remove(item);
				}
			}
			refresh();
		} catch (Exception e) {
		}
	}
	
	private void doDeleteAllVideos() {
		// iterator.remove lets the list shrink during the loop. Files are deleted for every entry,
		// but only entries flagged uploaded leave the list, and refresh runs after each one.
		for (Iterator<VideoRecordInfo> iterator = uploadVideoList.iterator(); iterator.hasNext();) {
			VideoRecordInfo item = iterator.next();
			try {
				new File(item.getFilepath()).delete();
				if(item.isUploaded()) {
					if(uploadVideoList != null) {
						iterator.remove();
						WeiKeListUploadCacheManager.getInstances(base_act).remove(item.getFilename());
					}
				}
				refresh();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDelete(VideoRecordInfo item) {
		if(item != null) {
			showDeleteDialog(item);
		}
	}
	
	@Override
	public void onUpload(View view, VideoRecordInfo item) {
		// Uploading is offered only in assistant mode.
		if(item != null && isAssistent) {
			onShowUploadPopup(view, item);
		}
	}
	
	private void onShowUploadPopup(View view, VideoRecordInfo item) {
		// Passing this as the listener routes the progress, completion and error callbacks back to
		// this fragment.
		SubjectPopupWindow popupWindow = new SubjectPopupWindow(base_act, item, this);
		popupWindow.showAsDropDown(view, 0, 0);
	}

	@Override
	public void onPlay(VideoRecordInfo item) {
		if(item != null) {
			try {
				FileUtils.openFile(item.getFilepath(), base_act);
				// The flag is cleared only when openFile returns without throwing.
				Const.isLauncherActivityOnReSume = false;
			} catch (FileNotFoundException e) {
				CToast.showWarning(base_act,R.string.ex_file_not_found);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	@Override
	public void onVideoUploadEnd(VideoRecordInfo info) {
		// remove returns false when info is not in the un-uploaded list, so a repeated completion
		// callback changes nothing.
		if(unUploadVideoList != null && unUploadVideoList.remove(info)) {
			info.setUploaded(true);
			WeiKeListUploadCacheManager.getInstances(base_act).setUpload(info.getFilename(), true);
			// The item is appended at the end and the list is not sorted again, so it can break
			// the newest-first order.
			uploadVideoList.add(info);
			refresh();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onVideoUploadProgressChange(int percent) {
		// The dialog is created on the first progress report and reused for later uploads. Its
		// maximum of 100 lets percent be passed through unchanged.
		if (progressDialog == null) {
			progressDialog = new LoadingProgressDialog(base_act, false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMaxProgress(100);
		}
		Log.e("JF", percent + "");
		progressDialog.setProgress(percent);
		progressDialog.show();
		// The dialog also closes at 100, before onVideoUploadEnd dismisses it again.
		if(percent == 100) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onVideoUplpadError() {
		// The dialog exists only after a first progress report, hence the null check.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
	}

}
