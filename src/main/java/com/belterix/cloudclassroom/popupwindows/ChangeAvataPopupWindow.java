/*
 * Small wrap-content popup with two buttons, one for a local picture and one for taking a photo.
 * It closes on an outside touch, and the caller supplies each button's click handler through its
 * setter.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;

public class ChangeAvataPopupWindow extends BasePopupWindow {
	private View mView;
	private Button mLocalPicture;
	private Button mTakephoto;

	
	/**
	 * Only hands the context to the base class and inflates nothing, so the buttons stay null and
	 * both setters do nothing.
	 */
	protected ChangeAvataPopupWindow(Context context) {
		super(context);
	}
	
	public ChangeAvataPopupWindow(LauncherActivity act){
		 mView = LayoutInflater.from(act).inflate(R.layout.changeavata_layout, null);
		
		 setContentView(mView);
	     setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	     setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	     super.setFocusable(true);
		 // The empty background drawable together with outside-touchable lets a touch outside the
		 // window dismiss the popup.
		 super.setBackgroundDrawable(new ColorDrawable());
		 super.setOutsideTouchable(true);
		
	     initViews();
		
	}
	private void initViews() {
		mLocalPicture = (Button)mView.findViewById(R.id.localpicture);
		mTakephoto = (Button)mView.findViewById(R.id.take_photo);
	}
	/**
	 * The null check covers windows built with the protected constructor, where no buttons exist.
	 */
	public void setBtnLocalPicClickListener(View.OnClickListener listener){
		if (mLocalPicture != null) {
			mLocalPicture.setOnClickListener(listener);
		}
	}
	
	public void setBtnTakePhotoClickListener(View.OnClickListener listener){
		if (mTakephoto != null) {
			mTakephoto.setOnClickListener(listener);
		}
	}
	
	
}
