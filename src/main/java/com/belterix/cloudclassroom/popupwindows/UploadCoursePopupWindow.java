/*
 * Shows a wrap-content pop-up menu with three upload choices for a course element fragment. The
 * fragment set through setParent receives the video and picture choices. Taking a photo goes
 * through UIhelper with the activity and that fragment. Because the window is focusable, touchable
 * outside and has a background, touching outside it closes it.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.utils.UIhelper;

public class UploadCoursePopupWindow extends BasePopupWindow {
	
	private View view;
	private LauncherActivity activity;
	private TextView tvUploadWeike,tvUploadPic,tvTakePhoto;
	private CourseElementFragment parent;
	
	public UploadCoursePopupWindow(LauncherActivity a) {
		activity=a;
		super.setBackgroundDrawable(new ColorDrawable());
		super.setFocusable(true);
		super.setOutsideTouchable(true);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		view=View.inflate(a, R.layout.popup_upload_course, null);
		setContentView(view);
		initViews();
		// Measuring with UNSPECIFIED specs fills in the content view's measured width and height
		// before the window is shown, so callers can read its size.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}
	
	private void initViews() {
		tvUploadWeike= (TextView) view.findViewById(R.id.tv_upload_weike);
		tvUploadPic= (TextView) view.findViewById(R.id.tv_upload_picture);
		tvTakePhoto = (TextView) view.findViewById(R.id.tv_take_photo);

		tvUploadWeike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a parent the click does nothing and the window stays open, so setParent
				// has to be called first.
				if(null!=parent){
					parent.onChooseVideoPopup();
					dismiss();
				}
			}
		});
		tvUploadPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null!=parent){
					// A null argument is passed to onChoosePicPopup for this menu choice.
					parent.onChoosePicPopup(null);
					dismiss();
				}
			}
		});
		tvTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//拍照
				UIhelper.toTakePhotoFragment(activity, parent,0,0);

				// Unlike the other two choices, this one dismisses even when parent is null, and a
				// null parent is passed on as is.
				dismiss();
			}
		});
	}

	public CourseElementFragment getParent() {
		return parent;
	}

	public void setParent(CourseElementFragment parent) {
		this.parent = parent;
	}

}
