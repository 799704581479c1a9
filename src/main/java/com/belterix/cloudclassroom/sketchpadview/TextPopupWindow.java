/*
 * Popup for choosing text colour and size, built from ColorSelector and SizeSelector over the
 * inflated layout. The choices are reported only when the popup is dismissed: the listener gets
 * the colour and size, then both selectors save them. getMeasureHeight lets a caller learn the
 * content height before showing the popup.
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

public class TextPopupWindow extends BasePopupWindow {
	private ColorSelector mColorSelector;
	private SizeSelector mSizeSelector;
	private OnColorSizeChangedListener mListener;
	private View m_view;
	private View container;

	public TextPopupWindow(Context ctx, OnColorSizeChangedListener listener) {
		mListener = listener;

		super.setWidth(ctx.getResources().getDimensionPixelOffset(R.dimen.SIZE_330));
		super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(true);

		m_view = LayoutInflater.from(ctx).inflate(R.layout.text_popup_window,null);
		container = m_view.findViewById(R.id.container);
		setContentView(m_view);
		initViews();
		setListeners();
	}

	private void initViews() {
		mColorSelector = new ColorSelector(m_view, "text");
		mSizeSelector = new SizeSelector(m_view, "text");
	}
	
	/**
	 * Measures the container with no width or height limit and returns its natural height, usable
	 * before the popup has been laid out.
	 */
	public int getMeasureHeight(){
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		container.measure(w, h);
		return container.getMeasuredHeight();
	}
	
	/**
	 * Applies the drawable to the inner container, not to the popup window's own background.
	 */
	public void setBackgroundResource(int textPopupBackground) {
		container.setBackgroundResource(textPopupBackground);
	}

	private void setListeners() {
		setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				// With no listener, the choices are neither reported nor saved.
				if (mListener != null) {
					mListener.colorChanged(mColorSelector.getM_selected_color());
					mListener.sizeChanged(mSizeSelector.getSize());
					mColorSelector.saveColor();
					mSizeSelector.saveSize();
				}
			}
		});
	}


}
