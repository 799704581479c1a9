/*
 * Wraps one inflated tab view for a tab strip: a numbered tab button, a close button and an image,
 * each passing clicks to the onTabClickedListener given at construction. The tab button and the
 * image both report onBtnTabClicked, and the close button reports onBtnCloseClicked. The owner
 * calls setClicked to show the selected look. The label is fixed once, from the listener's tab
 * count at construction.
 */
package com.belterix.cloudclassroom.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belterix.cloudclassroom.R;

public class Tab
{
	
	private onTabClickedListener m_listener;
	
	private View view;
	
	private Button btn_close;
	
	private Button btn_tab;
	
	private ImageView ivBlankboard;
	
	private String m_tabId;
	
	public Tab(Context context, String tabId, onTabClickedListener listener)
	{
		super();
		this.m_tabId = tabId;
		m_listener = listener;
		view = LayoutInflater.from(context).inflate(R.layout.tab_view, null);
		// Width is 100 raw pixels while the height comes from a dimension resource; the 1 pixel
		// right margin keeps neighbouring tabs apart in a horizontal LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, context.getResources().getDimensionPixelOffset(R.dimen.SIZE_40));
		params.rightMargin = 1;
		view.setLayoutParams(params);
		// initViews must run before setListeners, which attaches handlers to the views it looks
		// up.
		initViews();
		setListeners();
	}
	
	private void initViews()
	{
		btn_tab = (Button) view.findViewById(R.id.tab);
        btn_close = (Button) view.findViewById(R.id.close);
        ivBlankboard = (ImageView) view.findViewById(R.id.iv_blankboard);
        // The listener must be non-null here; with two tabs already counted, this tab is labelled
        // "3".
        btn_tab.setText((m_listener.getTabsCount() + 1) + "");
	}
	
	private void setListeners()
	{
		btn_close.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (m_listener != null)
				{
					m_listener.onBtnCloseClicked(Tab.this);
				}
			}
		});
		ivBlankboard.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_listener != null)
				{
					m_listener.onBtnTabClicked(Tab.this);
				}
			}
		});
		btn_tab.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (m_listener != null)
				{
					m_listener.onBtnTabClicked(Tab.this);
				}
			}
		});
	}
	
	public void setClicked(boolean clicked)
	{
		if (clicked) 
		{
			btn_tab.setBackgroundResource(R.drawable.tab_select);
		}
		else
		{
			btn_tab.setBackgroundResource(R.drawable.tab_normal);
		}
	}
	
	public void setBlankBoardImg(Bitmap bitmap)
	{
		if (ivBlankboard != null)
		{
			ivBlankboard.setImageBitmap(bitmap);
		}
	}
	
	public View getView()
	{
		return view;
	}
	
	public String getM_tabId()
	{
		return m_tabId;
	}



	public interface onTabClickedListener
	{
		public void onBtnCloseClicked(Tab tab);
		
		public void onBtnTabClicked(Tab tab);
		
		public int getTabsCount();
	}
}
