/*
 * Ties a seek bar and its label, found inside the given parent view, to a width value stored in
 * shared preferences under the tag plus "_size". The constructor must find the views, attach the
 * listener and only then restore, because restoring writes to both views. Dragging updates the
 * width and the label, but the value is persisted only when saveSize is called.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.ShareUtils;

/**<p>用户控制画笔宽度的控件
 * */
public class SizeSelector {

	private TextView m_text_width_tv;
	private SeekBar m_seekbar;
	/**
	 * Placeholder only; restoreSize replaces it during construction.
	 */
	private int m_text_width = 7;
	private ShareUtils su;
	private String tag;
	private View parentView;

	public SizeSelector(View view,String tag) {
		parentView = view;
		this.tag = tag+"_size";
		
		su = new ShareUtils(view.getContext());
		initViews();
		setListeners();
		restoreSize();
	}
	
	
	private void initViews() {
		m_text_width_tv = (TextView) parentView.findViewById(R.id.text_width);
		m_seekbar = (SeekBar) parentView.findViewById(R.id.seekbar);
	}
	
	
	private void setListeners() {
		m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_text_width = progress;
				// The label shows the raw progress followed by "sx", e.g. "12sx".
				m_text_width_tv.setText(m_text_width+"sx");
			}
		});
	}
	
	
	/**
	 * 获取当前设置的大小
	 */
	public int getSize() {
		return m_text_width;
	}
	
	
	public void saveSize() {
		su.saveInt(tag, m_text_width);
	}
	
	
	private void restoreSize() {
		// Because "_size" is appended, this matches only a selector built with tag "font", which
		// defaults to 20; any other tag defaults to 7.
		if (tag.equals("font_size")) {
			//text
			m_text_width = su.getInt(tag, 20);
		} else {
			m_text_width = su.getInt(tag, 7);
		}
		
		m_text_width_tv.setText(m_text_width+"sx");
		// Since the listener is already attached, a change in progress here calls back and stores
		// the same value again.
		m_seekbar.setProgress(m_text_width);
	}

}
