/*
 * Shows a fixed-width, focusable popup with a close icon and a pay action for one course. The
 * caller must call setCourseElement before the pay text is tapped, because the click handler turns
 * that course's id into a string and opens the payment site through UIhelper. Both actions dismiss
 * the popup.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.utils.UIhelper;

public class NeedPayPopupWindow extends BasePopupWindow {
	
	private LauncherActivity activity;
	private View view;
	private ImageView ivClose;
	private TextView tvPay;
	private CourseElement courseElement;
	
	public NeedPayPopupWindow(LauncherActivity activity) {
		super();
		this.activity = activity;
		setFocusable(true);
		// Width comes from a dimension resource; the height wraps the content.
		setWidth(activity.getResources().getDimensionPixelSize(R.dimen.SIZE_500));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		view = View.inflate(activity, R.layout.popup_needpay, null);
		setContentView(view);
		initViews();
	}

	private void initViews() {
		ivClose = (ImageView) view.findViewById(R.id.iv_close);
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvPay = (TextView) view.findViewById(R.id.tv_pay);
		tvPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is turned into a string by concatenation; courseElement is read when the
				// tap happens, not when the popup is built.
				UIhelper.toPayWebSite(activity, courseElement.getId() + "");
				dismiss();
			}
		});
		
	}

	public CourseElement getCourseElement() {
		return courseElement;
	}

	public void setCourseElement(CourseElement courseElement) {
		this.courseElement = courseElement;
	}
	
	
}
