package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.belterix.cloudclassroom.AppClassClient;

/**
 * Every shown popup is registered in AppClassClient's map, and dismiss removes it, as BaseDialog
 * does for dialogs, so LauncherActivity can close them all.
 */
public class BasePopupWindow extends PopupWindow {

	public BasePopupWindow() {
		super();
	}

	public BasePopupWindow(Context context) {
		super(context);
	}

	public BasePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		addPopupWindow();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		addPopupWindow();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		AppClassClient.getInstance().getMapPopupWindow().remove(getClass().getSimpleName());
	}

	private void addPopupWindow() {
		if (isShowing()) {
			AppClassClient.getInstance().getMapPopupWindow().put(getClass().getSimpleName(), this);
		}
	}
}
