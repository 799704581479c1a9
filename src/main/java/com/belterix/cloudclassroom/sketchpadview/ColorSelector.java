/*
 * Wires twelve color buttons inside a parent view to a preview swatch, and remembers the chosen
 * color under a per-tag key in ShareUtils. The constructor finds the views, makes this object the
 * click handler for every button, then restores the saved color into the swatch. A click reads the
 * color from the button's background. The owner must call saveColor to persist the choice.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.ShareUtils;

public class ColorSelector implements View.OnClickListener{
	private View parentView;
	private TextView m_selected_color_tv;//显示选定颜色
	private int m_selected_color;//已经选定的颜色
	
	private Button m_black;
	private Button m_white;
	private Button m_green;
	private Button m_orange;
	private Button m_blue;

	private Button m_grown;
	private Button m_light_yellow;
	private Button m_red;
	private Button m_dark_blue;
	
	private Button m_dark_green;
	private Button m_green_light;
	private Button m_dark_blue2;
	
	private String tag;
	
	private ShareUtils su;
	
	public ColorSelector(View parentview,String tag)
	{
		this.parentView=parentview;
		// The suffix keeps each owner's key separate; for example, tag "pen" stores its color
		// under "pen_color".
		this.tag=tag+"_color";
		su=new ShareUtils(parentview.getContext());
		
		initViews();
		setListeners();
		// Must come after initViews because it writes to the swatch view.
		restoreColor();
	}
	
	private void initViews(){
		m_selected_color_tv=(TextView) parentView.findViewById(R.id.selected_color);
		
		m_black=(Button) parentView.findViewById(R.id.black);
		m_white=(Button) parentView.findViewById(R.id.white);
		m_green=(Button) parentView.findViewById(R.id.green);
		m_orange=(Button) parentView.findViewById(R.id.orange);
		m_blue=(Button) parentView.findViewById(R.id.blue);
		
		m_grown=(Button) parentView.findViewById(R.id.grown);
		m_light_yellow=(Button) parentView.findViewById(R.id.light_yellow);
		m_red=(Button) parentView.findViewById(R.id.red);
		m_dark_blue=(Button) parentView.findViewById(R.id.dark_blue);
		
		m_dark_green=(Button) parentView.findViewById(R.id.dark_green);
		m_green_light=(Button) parentView.findViewById(R.id.green_light);
		m_dark_blue2=(Button) parentView.findViewById(R.id.dark_blue2);
		
	}
	
	private void setListeners() {
		m_black.setOnClickListener(this);
		m_white.setOnClickListener(this);
		m_green.setOnClickListener(this);
		m_orange.setOnClickListener(this);
		m_blue.setOnClickListener(this);
		m_grown.setOnClickListener(this);
		m_light_yellow.setOnClickListener(this);
		m_red.setOnClickListener(this);
		m_dark_blue.setOnClickListener(this);
		m_dark_green.setOnClickListener(this);
		m_green_light.setOnClickListener(this);
		m_dark_blue2.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// A button whose background is a plain ColorDrawable supplies its own color; any other
		// background falls back to white and shows the white_background drawable in the swatch.
		if(view.getBackground() instanceof ColorDrawable){
			ColorDrawable d=(ColorDrawable) view.getBackground();
			m_selected_color=d.getColor();
			m_selected_color_tv.setBackgroundColor(m_selected_color);
		}else{
			m_selected_color=Color.WHITE;
			m_selected_color_tv.setBackgroundResource(R.drawable.white_background);
		}
	}
	public int getM_selected_color(){
		return m_selected_color;
	}
	
	/**
	 * Not called on click; the owner decides when the current choice is kept.
	 */
	public void saveColor(){
		su.saveInt(tag, m_selected_color);
	}
	
	private void restoreColor(){
		// With nothing saved the default is 0, which as an ARGB int is fully transparent, so the
		// swatch shows no color until one is picked.
		m_selected_color=su.getInt(tag, 0);
		m_selected_color_tv.setBackgroundColor(m_selected_color);
	}
	
}
