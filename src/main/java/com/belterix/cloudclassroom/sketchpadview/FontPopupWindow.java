/*
 * Shows a popup for choosing a colour and a size, and hands the choice back only when the popup
 * closes. The constructor sizes the window, inflates the layout, then builds a ColorSelector and a
 * SizeSelector on that layout, both given the "font" argument. Closing the popup by any route runs
 * the dismiss listener, which reports size and then colour to the caller's listener, and then has
 * each selector save its value.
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

public class FontPopupWindow extends BasePopupWindow {
    
    private View m_view;
    private View container;
    
    private ColorSelector mColorSelector;
    
    private SizeSelector mSizeSelector;
    
    private OnColorSizeChangedListener mListener;
    
    public FontPopupWindow(Context context, OnColorSizeChangedListener listener) {
        mListener = listener;
        
        super.setWidth(context.getResources().getDimensionPixelOffset(R.dimen.SIZE_230));
        super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setBackgroundDrawable(new ColorDrawable());
        super.setOutsideTouchable(true);
        
        m_view = LayoutInflater.from(context).inflate(R.layout.font_popupwindow, null);
        container = m_view.findViewById(R.id.container);
        setContentView(m_view);
        
        initViews();
        setListeners();
    }
    
    /**
     * Measures the inner container with no width or height limit, so callers get its natural
     * height before the popup is shown, for example to place it.
     */
    public int getMeasureHeight() {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(widthMeasureSpec, heightMeasureSpec);
        return container.getMeasuredHeight();
    }
    
    public void setBackgroundResource(int id) {
    	container.setBackgroundResource(id);
    }
    
    private void initViews() {
        mColorSelector = new ColorSelector(m_view, "font");
        mSizeSelector = new SizeSelector(m_view, "font");
    }
    
    private void setListeners() {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // With no listener set, nothing is reported and neither selector saves its value.
                if(mListener != null) {
                    mListener.sizeChanged(mSizeSelector.getSize());
                    mListener.colorChanged(mColorSelector.getM_selected_color());
                    
                    mColorSelector.saveColor();
                    mSizeSelector.saveSize();
                }
            }
        });
    }
}
