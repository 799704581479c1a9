/*
 * A non-cancelable dialog sized to the screen dimensions held in Contants, with window animation
 * turned off. getSnapShot copies the window's decor view into a bitmap through its drawing cache.
 */
package com.belterix.cloudclassroom.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.BitmapUtil;
import com.belterix.cloudclassroom.utils.Contants;

public class LockDialog extends BaseDialog {

	public LockDialog(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.lockscreen_dialog);
		this.setCancelable(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = Contants.screenWidth;
		params.height = Contants.screenHeight;
		getWindow().setAttributes(params);
		getWindow().setWindowAnimations(R.anim.no_animation);
	}
	
	/**
	 * The cache is enabled only for the copy. The bitmap is duplicated before the cache is
	 * switched off, because switching it off releases the cached bitmap.
	 */
	public Bitmap getSnapShot(){
		View v = getWindow().getDecorView();
		v.setDrawingCacheEnabled(true);//当此调用为 true 时，视图绘制的缓存会保存背后的位图
		Bitmap bm = BitmapUtil.duplicateBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		return bm;
	}


}
