/*
 * Popup for choosing the eraser size. It inflates eraser_popupwindow and hands that view to a
 * SizeSelector under the tag "erase". When the popup is dismissed, it reports the selected size to
 * the listener and saves it. getMeasureHeight lets callers learn the inner container's natural
 * height.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;

public class EraserPopupwindow extends BasePopupWindow{
	
	
	//橡皮大小选择器
	private SizeSelector mSizeSelector;
	
	private OnColorSizeChangedListener mListener;
	private View m_view;
	private View container;
	
	public EraserPopupwindow(Context context,OnColorSizeChangedListener listener) {
		mListener=listener;
		super.setWidth(context.getResources().getDimensionPixelOffset(R.dimen.SIZE_275));
		super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		m_view = inflater.inflate(R.layout.eraser_popupwindow, null);
		container = m_view.findViewById(R.id.container);
		setContentView(m_view);
		initViews();
		setListeners();
	}
	
	public int getMeasureHeight() {
		int w = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);  
		// UNSPECIFIED with size 0 puts no limit on either dimension, so the result is the
		// content's natural height rather than one clipped by a parent.
		container.measure(w, h);  
		return container.getMeasuredHeight();
	}
	
	public void setBackgroundResource(int resId) {
		container.setBackgroundResource(resId);
	}
	
	
	private void initViews(){
		mSizeSelector=new SizeSelector(m_view, "erase");
	}
	

	
	private void setListeners(){
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The size is reported and saved only when a listener exists; without one, a
				// change is neither reported nor kept.
				if(mListener!=null){
					mListener.sizeChanged(mSizeSelector.getSize());
					mSizeSelector.saveSize();
				}
			}
		});
	}

}
