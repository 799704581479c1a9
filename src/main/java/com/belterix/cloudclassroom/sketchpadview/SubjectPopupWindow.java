/*
 * Shows a popup listing the user's courses and, under each, the lessons where the current user is
 * listed as an assistant; tapping a lesson uploads the recorded video and/or a given file to that
 * lesson. Construction inflates the layout and starts a background fetch of the course list. The
 * worker thread reports back only through mHandler messages, so every list, toast and visibility
 * change runs on the thread whose looper mHandler was bound to when the popup was built. Upload
 * progress follows the same route, from UploadUtil through m_listener to mHandler and then to the
 * optional UploadVideoEndListener.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Course;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.Subject;
import com.belterix.cloudclassroom.interfaces.OnProgressChangedListener;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

public class SubjectPopupWindow extends BasePopupWindow {

	private ListView mLv;
	private LauncherActivity mActivity;
	private VideoRecordInfo videoInfo;
	private List<Course> mCourseList;
	private SubjectAdapter mCourseAdapter;
	/**
	 * Message codes for mHandler; the values are distinct so one switch can route both the
	 * course-request results and the upload callbacks.
	 */
	private final int UPLOAD_ENDED = 0;
	private final int UPLOAD_CHANGE = -1;
	private final int UPLOAD_ERROR = -2;
	private final int REQUEST_SUCCESS = 1;
	private final int REQUEST_ERROR = 2;
	/**
	 * Flat list backing the adapter, made of course header rows and the lessons matched under
	 * them; a row's position in the ListView is its index here, which the click handler relies on.
	 */
	private List<Subject> mSubjects = new ArrayList<Subject>();
	private UploadVideoEndListener uploadEndListener;
	private TextView tvEmptytips;
	private String filePath;
	/**
	 * Called on mHandler's thread; with the two-argument constructor this stays null, so an upload
	 * then only shows toasts.
	 */
	public interface UploadVideoEndListener {
		public void onVideoUploadEnd(VideoRecordInfo info);
		public void onVideoUploadProgressChange(int progress);
		public void onVideoUplpadError();
	}

	public SubjectPopupWindow(LauncherActivity activity, VideoRecordInfo info, UploadVideoEndListener listener) {
		super();
		mActivity = activity;
		videoInfo = info;
		uploadEndListener = listener;
		init(activity);
	}
	
	
	/**
	 * Sets filePath and leaves videoInfo and the listener null, so a tap uploads just this file.
	 */
	public SubjectPopupWindow(LauncherActivity mActivity, String filePath) {
		this.mActivity = mActivity;
		this.filePath = filePath;
		init(mActivity);
	}


	/**
	 * 初始化弹出的窗口
	 */
	private void init(LauncherActivity activity) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.subject_popupwindow, null);
		// The content view is set before the lookups and sizing so the popup shows this layout.
		this.setContentView(view);
		
		mLv = (ListView) view.findViewById(R.id.listview);
		tvEmptytips = (TextView) view.findViewById(R.id.tv_empty_tips);
		
		this.setWidth(activity.getResources().getDimensionPixelSize(R.dimen.SIZE_300));
		this.setHeight(activity.getResources().getDimensionPixelSize(R.dimen.SIZE_300));
		super.setFocusable(true);
		// A non-null background is the usual requirement for PopupWindow to react to outside
		// touches, which is what lets setOutsideTouchable(true) close the popup.
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(true);

		initViews();
		setListeners();
		// The fetch starts last, after the click listener is in place; rows appear only when
		// REQUEST_SUCCESS arrives.
		requestCourseList();
	}

	private void initViews() {
		
	}

	private void setListeners() {
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position and indexes mSubjects directly, since the adapter was
				// built from that list.
				long subjectId = mSubjects.get(arg2).getId();
				// Header rows carry id -1, so tapping one does nothing and leaves the popup open.
				if(subjectId != -1){
					CToast.showToast(mActivity, mActivity.getResources().getString(R.string.start_upload));
					List<String> paths = new ArrayList<String>();
					if(filePath != null){
						paths.add(filePath);
					}
					if(videoInfo != null){
						paths.add(videoInfo.getFilepath());
					}
					uploadFile(paths, subjectId+"");
					// The popup closes at once; the upload keeps running on its own thread and
					// reports through mHandler.
					SubjectPopupWindow.this.dismiss();
				}
			}
			
		});
	}
	
	private void requestCourseList(){
		mActivity.showloading();
		new Thread(){
			public void run() {
				try {
					// mCourseList is written on the worker thread and read only after the
					// REQUEST_SUCCESS message, so the handler sees the assigned list.
					mCourseList = OperateData.getCourseList(mActivity.getUser_2().getUserId(), mActivity, null);
					mHandler.sendEmptyMessage(REQUEST_SUCCESS);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(REQUEST_ERROR);
				} catch (ClientProtocolException e) {
					mHandler.sendEmptyMessage(REQUEST_ERROR);
					e.printStackTrace();
				} catch (IllegalStateException e) {
					mHandler.sendEmptyMessage(REQUEST_ERROR);
					e.printStackTrace();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(REQUEST_ERROR);
					e.printStackTrace();
				} catch (HttpException e) {
					mHandler.sendEmptyMessage(REQUEST_ERROR);
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void uploadFile(final List<String> paths, final String subjectId){
		new Thread(){
			public void run() {
				String url = Const.SERVER+"/services/lexin/course/"+mActivity.getUser_2().getUserId()+"/uploadSmallClass";
				Map<String, Object> mapParams = new HashMap<String, Object>();
				mapParams.put("courseId", subjectId);
				mapParams.put("isCanView","1");
				mapParams.put("description","");
				// Keys are the file paths, in insertion order (file first, then video); two equal
				// paths collapse into one attachment.
				LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
				for(String str : paths)
					attachments.put(str, new File(str));
				// Resets the progress baseline so a new upload's first values are not filtered out
				// by the previous upload's last value.
				currProgress = 0;
				UploadUtil.uploadFile(mActivity, url, mapParams, attachments, m_listener);
			};
		}.start();
	}
	
	private int currProgress = 0;
	
	/**
	 * Each UploadUtil callback becomes a handler message, so the listener and toasts are never
	 * touched from the upload thread.
	 */
	private OnProgressChangedListener m_listener = new OnProgressChangedListener() {

		@Override
		public void onProgressChanged(int progress) {
			Message msg = new Message();
			msg.what = UPLOAD_CHANGE;
			// Boxed as an Integer here and unboxed in the UPLOAD_CHANGE case.
			msg.obj = progress;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onError() {
			mHandler.sendEmptyMessage(UPLOAD_ERROR);
		}

		@Override
		public void onEnded() {
			mHandler.sendEmptyMessage(UPLOAD_ENDED);
			
		}
	};
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPLOAD_ENDED:
					CToast.showToast(mActivity, R.string.upload_success);
					if(uploadEndListener != null)
						uploadEndListener.onVideoUploadEnd(videoInfo);
					break;
				case UPLOAD_CHANGE:
					try {
						int progress = (Integer) msg.obj;
						if(uploadEndListener != null)
							if(progress > currProgress)
								uploadEndListener.onVideoUploadProgressChange(progress);
						currProgress = progress;
					} catch (Exception e) {
					}
					break;
				case UPLOAD_ERROR:
					CToast.showToast(mActivity, R.string.upload_failed);
					if(uploadEndListener != null)
						uploadEndListener.onVideoUplpadError();
					break;
				case REQUEST_SUCCESS:{
					mActivity.hideloading();
					// Set only when a lesson row is added; header rows alone still lead to the
					// empty tip.
					boolean showlesson = false;
					for(Course course : mCourseList){
						// a header row carries id -1 and only shows the course name
						Subject sub = new Subject();
						sub.setId(-1L);
						sub.setName(course.getName());
						mSubjects.add(sub);
						for(Subject subject : course.getLessons()){
							if(subject.getAssistant() != null && subject.getAssistant().size() > 0){
								for(int i=0;i<subject.getAssistant().size();i++){
									// Matches against the user id from AppClassClient; a lesson is
									// added once per matching assistant entry, so a uid listed
									// twice adds it twice.
									if(subject.getAssistant().get(i).getUid().equals(AppClassClient.getInstance().getUserInfo().getUserId())){
										mSubjects.add(subject);
										showlesson = true;
									}
								}
							}
						}
					}
					if(showlesson){
						mLv.setVisibility(View.VISIBLE);
						tvEmptytips.setVisibility(View.GONE);
					}else{
						mLv.setVisibility(View.GONE);
						tvEmptytips.setVisibility(View.VISIBLE);
					}
					mCourseAdapter = new SubjectAdapter(mActivity, mSubjects);
					mLv.setAdapter(mCourseAdapter);
				}break;
				case REQUEST_ERROR:
					// Hides the loading indicator and shows the empty tip instead of the list.
					mActivity.hideloading();
					CToast.showToast(mActivity, R.string.network_error);
					mLv.setVisibility(View.GONE);
					tvEmptytips.setVisibility(View.VISIBLE);
					break;
			}
		}
	};
}
