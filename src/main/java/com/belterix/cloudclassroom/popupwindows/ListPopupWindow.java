/*
 * Builds a small popup that lists Option titles as clickable text rows and places it above or
 * below an anchor view. The constructor inflates the layout and adds one TextView per option; a
 * click runs that option's action and then dismisses the popup. It also makes the window focusable
 * and closable by an outside touch, and measures the content once. showWindow relies on that
 * measurement to centre the popup on the anchor and to choose the side on which it fits on screen.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Option;

import java.util.List;

/**
 * 
 *选项列表的popupwindow
 *
 */
public class ListPopupWindow extends BasePopupWindow{
	private Context mContext;
	private View view;
	private LinearLayout llContainer;
	public ListPopupWindow(Context context,List<Option> list) {
		mContext=context;
		view=LayoutInflater.from(mContext).inflate(R.layout.popupwindow_list, null);
		setContentView(view);
		llContainer=(LinearLayout) view.findViewById(R.id.popupwindow_container);
		// A null or empty list leaves the container empty, and the window is still set up and can
		// be shown as an empty frame.
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				// Declared final so that each row's click listener keeps its own option.
				final Option option=list.get(i);
				TextView tv=new TextView(mContext);
				tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				tv.setText(option.getTitle());
				tv.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
				tv.setPadding(20,5,20,5);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.TEXT_SIZE_22));
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						option.onOptionClick();
						dismiss();
					}
				});
				llContainer.addView(tv);
			}
		}
		setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		super.setFocusable(true);
		// A non-null background, even an empty ColorDrawable, lets a PopupWindow close on outside
		// touches and back presses on older Android versions.
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(true);
		// A zero spec is UNSPECIFIED, so the content reports its natural size; showWindow reads
		// getMeasuredWidth/Height, which stay 0 without this call.
		view.measure(0, 0);
	}
	
	public void showWindow(View parent){
		int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int popupWindowWidth = getContentView().getMeasuredWidth();
        int popupWindowHeight = getContentView().getMeasuredHeight();
        int topoffset=20;
        int bottomoffset=20;
        // mContext must be an Activity here, or the cast throws.
        int screenHeight=((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
        // Example: the anchor is at y=600 and 50 px tall, the popup is 200 px tall and the screen
        // is 800 px; 600+200+50=850>800, so the popup goes above at y=600-200+20=420. The offset
        // of 20 overlaps the popup onto the anchor.
        if(location[1]+popupWindowHeight+parent.getHeight()>screenHeight){//显示在控件上方
        	view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_down_arrow));
        	showAtLocation(parent, Gravity.NO_GRAVITY, location[0]+parent.getWidth()/2 -popupWindowWidth/2, location[1]-popupWindowHeight+topoffset);
        }else{//显示在控件下方
        	view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_up_arrow));
        	// Example: an anchor at y=100 and 50 px tall puts the popup's top at 100+50-20=130. In
        	// both branches x centres the popup on the anchor's midpoint.
        	showAtLocation(parent, Gravity.NO_GRAVITY, location[0]+parent.getWidth()/2 -popupWindowWidth/2, location[1]+parent.getHeight()-bottomoffset);
        }
	}
}
