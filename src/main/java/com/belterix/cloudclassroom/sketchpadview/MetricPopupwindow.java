/*
 * Shows a grid of shape names together with a colour selector. Tapping a shape reports its index
 * in metrics to the selection listener and closes the popup. Every close, including an outside
 * touch, saves the selected colour and reports it to the colour listener. Both listeners are
 * called without null checks, so the caller has to supply both.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;

public class MetricPopupwindow extends BasePopupWindow {
	
	private View m_view;
	private View container;
	private GridView m_gridview;
	
	private Context mContext;
	
	/**
	 * The index of a name here is the value passed to onSelected, so reordering this array changes
	 * what each index means to the listener.
	 */
	public static String[] metrics = {"直线",  "三角形", "圆形", "正方形", "梯形", "四边形"};
	
	private OnColorSizeChangedListener mListener;
	private OnMetricTypeSelectedListener mSelectedListener;
	
	private ColorSelector mColorSelector;
	
	public MetricPopupwindow(Context context, OnColorSizeChangedListener listener, OnMetricTypeSelectedListener selectedListener) {
		m_view = LayoutInflater.from(context).inflate(R.layout.metric_popupwindow, null);
		container = m_view.findViewById(R.id.container);
		
		setContentView(m_view);
		setWidth(context.getResources().getDimensionPixelOffset(R.dimen.SIZE_230));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setFocusable(true);
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(true);
		
		mContext = context;
		mListener = listener;
		mSelectedListener = selectedListener;
		
		initViews();
		setListeners();
	}
	
	/**
	 * Measures the container without limits to get its natural height before the popup is shown.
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
		m_gridview = (GridView) m_view.findViewById(R.id.gridview);
		MetricAdapter adapter = new MetricAdapter(mContext, metrics);
		m_gridview.setAdapter(adapter);
		// Bound to the same inflated view with the "metric" argument, where FontPopupWindow uses
		// "font".
		mColorSelector = new ColorSelector(m_view, "metric");
	}
	
	private void setListeners() {
		m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The listener runs before dismiss, so the shape choice arrives before the colour
				// callback from the dismiss listener.
				mSelectedListener.onSelected(position);
				
				dismiss();
			}
		});
		
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				//颜色回调
				mColorSelector.saveColor();
		        mListener.colorChanged(mColorSelector.getM_selected_color());
		        dismiss();
			}
		});
	}
	
	public interface OnMetricTypeSelectedListener {
		public void onSelected(int metricType);
	}
}
