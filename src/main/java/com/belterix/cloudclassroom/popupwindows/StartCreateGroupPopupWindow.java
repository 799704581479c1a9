/*
 * Shows a focusable, fixed-size prompt with a message and a single OK button. The message is set
 * once in the constructor. A click listener may be attached later with setListener; tapping OK
 * runs it, if any, and then always dismisses the window.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;

/**
 * 描述：开始创建分组的编辑界面按钮后的提示窗口
 */
public class StartCreateGroupPopupWindow extends BasePopupWindow {

	private Context mContext;
	private TextView tvMsg;
	private String msg="";
	private Button btnOK;
	
	private View.OnClickListener listener;

	private View mView;
	public StartCreateGroupPopupWindow(Context c, String msg) {
		this.mContext = c;
		this.msg= msg;
		super.setFocusable(true);
		mView = View.inflate(c, R.layout.popup_window_start_create_group,null);
		setContentView(mView);
		// Width and height come from dimension resources and are converted to whole pixels for the
		// current display.
		setWidth(c.getResources().getDimensionPixelOffset(R.dimen.SIZE_320));
		setHeight(c.getResources().getDimensionPixelOffset(R.dimen.SIZE_200));
		
		initViews();
	}

	private void initViews() {
		tvMsg = (TextView) mView.findViewById(R.id.tv_msg);
		tvMsg.setText(msg);
		
		btnOK = (Button) mView.findViewById(R.id.btn_ok);
		btnOK.setText(mContext.getResources().getString(R.string.sure));
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the window still closes.
				if(null != listener){
					listener.onClick(v);
				}
				dismiss();
			}
		});
	}
	
	
	
	public View.OnClickListener getListener() {
		return listener;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

}
