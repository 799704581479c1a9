/*
 * Shows a pop-up of actions for one course element: online play, download, open and cast screen.
 * The constructor inflates the layout. Next, initViews decides from the element and the local file
 * which actions are visible, and then setListeners wires them. This order matters because
 * setListeners uses the views that initViews looks up. Online play is handled here by starting
 * ContainFragment with the element; download, open and cast screen are forwarded to the
 * OnBtnClickedListener. Each action dismisses the window once it is carried out.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.fragment.ContainFragment;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.FileTypeFilter;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.StringUtil;

public class VideoOptionPopupWindow extends BasePopupWindow {
	
	private View view;
	private LauncherActivity activity;
	private TextView download,onlinePlay,open,castScreen;
	private OnBtnClickedListener mListener;
	private CourseElement target;

	/**
	 * This constructor only calls the base constructor; it inflates no view and wires no
	 * listeners.
	 */
	protected VideoOptionPopupWindow(Context context) {
		super(context);
	}

	public VideoOptionPopupWindow(LauncherActivity a, CourseElement course, OnBtnClickedListener listener) {
		target=course;
		activity=a;
		mListener=listener;
		view=LayoutInflater.from(a).inflate(R.layout.video_option_popupwindow, null);
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		super.setFocusable(true);
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(true);
		initViews();
		setListeners();
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	}
	
	private void initViews() {
		onlinePlay=(TextView) view.findViewById(R.id.online_play);
		download=(TextView) view.findViewById(R.id.download_play);
		open=(TextView) view.findViewById(R.id.tv_popup_open);
		castScreen= (TextView) view.findViewById(R.id.tv_cast_screen);

		String dir ="cloudclassroom/courseelement/stu";
 		FileUtils fu = null;
 		try {
			fu = new FileUtils();
		} catch (FileUtils.NoSdcardException e) {
			e.printStackTrace();
			// Returning here leaves open and download at their layout visibility and castScreen
			// not hidden; setListeners still runs afterwards.
			return;
		}
		// The local file name is the element id plus an extension. For id 42 it is 42.mp4 when
		// FileOpeningHelper.isFileTransDownload is true, otherwise 42 followed by the element's
		// own type.
		String name = target.getId() +"."+ (FileOpeningHelper.isFileTransDownload(target) ? "mp4" : target.getType());
		boolean isExist =fu.isFileExist(name, dir);
		int type = FileTypeFilter.typeFilter(target.getType());
		// 类型10、11的文件不提供打开和下载
		if (!isExist || 10==type || 11==type) {
			open.setVisibility(View.GONE);
		}
 		if (10 ==type || 11 ==type) {
 			download.setVisibility(View.GONE);
		}else {
			// For other types, download is hidden when the element is not downloadable. It is
			// relabelled as a re-download when the file already exists locally.
			if (!target.isDownLoad()) {
				download.setVisibility(View.GONE);
			}
			else if (isExist) {
				download.setText(activity.getResources().getString(R.string.redownload));
			}
 		}
		// Cast screen is hidden on every path that reaches this line, so its listener can only
		// fire if the view is shown elsewhere.
		castScreen.setVisibility(View.GONE);
	}

	private void setListeners() {
		onlinePlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While casting, or for a video without a play URL, only a message is shown and
				// the window stays open.
				if(AppClassClient.IS_CAST_SCREEN){
					CToast.showException(activity,R.string.casting_play_video_exception);
				}else if(target.getType().equals("video")&&StringUtil.isEmpty(target.getPlayUrl())){
					//视频
					CToast.showToast(activity,R.string.cannot_open_file);
				}else{
					Intent intent = new Intent();
					Bundle b =new Bundle();
					// The element is carried to the started screen as a serializable extra under
					// the key CourseElement.
					b.putSerializable("CourseElement", target);
					intent.putExtras(b);

					intent.setClass(activity, ContainFragment.class);
					activity.startActivity(intent);
					
					dismiss();
				}
			}
		});
		download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onDownloadClick();
				dismiss();
			}
		});
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onOpenClick();
				dismiss();
			}
		});
		castScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onCastScreenClick();
				dismiss();
			}
		});
	}

	public interface OnBtnClickedListener {
		void onDownloadClick();
		void onOpenClick();
		void onCastScreenClick();
	}

}
