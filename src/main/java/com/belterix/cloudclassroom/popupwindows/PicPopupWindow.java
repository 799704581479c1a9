/*
 * Shows a full-screen image viewer that loads a source string through Universal Image Loader into
 * a zoomable PhotoView and closes when the image is tapped. All callers share one static instance.
 * getInstance creates it on the first call, and on every call it updates the anchor, context and
 * source and then runs init again. init inflates a new layout, starts the image load and sets that
 * layout as the window content. SimpleProcessor turns fully transparent pixels of each decoded
 * bitmap white. show and hide check isShowing, so repeated calls do nothing.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belterix.cloudclassroom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.ui.photoview.PhotoView;
import com.ui.photoview.PhotoViewAttacher;

public class PicPopupWindow extends BasePopupWindow{

	private View anchorView;
	
	/**
	 * Static, so one window and its last context outlive any single caller.
	 */
	private static PicPopupWindow picPopupWindow;
	private Context mContext;
	private LayoutInflater inflater;
	private String mSourse;
	private RelativeLayout parent_layout;
	private PhotoView id_attach_pic;
	/**
	 * The same drawable is used while loading, on failure and for an empty source. Images are
	 * cached in memory and on disk. RGB_565 uses 2 bytes per pixel and has no alpha, which is why
	 * SimpleProcessor whitens transparent pixels first.
	 */
	DisplayImageOptions options =
		 new DisplayImageOptions.Builder()  
	     .showImageOnLoading(R.drawable.half_rect_bg)  
	     .showImageOnFail(R.drawable.half_rect_bg)  
	     .showImageForEmptyUri(R.drawable.half_rect_bg)  
	     .cacheInMemory(true)  
	     .cacheOnDisk(true)  
	     .considerExifParams(true)  
	     .bitmapConfig(Bitmap.Config.RGB_565)  
	     .postProcessor(new SimpleProcessor())
	     .build();
	
	private PicPopupWindow(Context context, View anchorView, String sourse) {
		super();
		mContext = context;
		mSourse = sourse;
		this.anchorView = anchorView;
		inflater = LayoutInflater.from(mContext);
		// Because getInstance calls init again right after this, the first call inflates twice and
		// the second layout replaces the first.
		init();
	}

	/**
	 * 获取单例
	 * @param c
	 * @param anchorView
	 * @param sourse
	 * @return
	 */
	public static PicPopupWindow getInstance(Context c, View anchorView, String sourse){
		if(picPopupWindow == null){
			picPopupWindow = new PicPopupWindow(c,anchorView, sourse);
		}
		// The setters run before init because init inflates with the inflater that setmContext
		// rebuilds and loads the new mSourse.
		picPopupWindow.setAnchorView(anchorView);
		picPopupWindow.setmContext(c);
		picPopupWindow.setmSourse(sourse);
		picPopupWindow.init();
		return picPopupWindow;
	}
	
	/**
	 * This constructor leaves the inflater, source and anchor unset, and init, show and the image
	 * load depend on them.
	 */
	public PicPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void  init(){
		View v = inflater.inflate(R.layout.popup_pic_layout, null);
		
		parent_layout = (RelativeLayout) v.findViewById(R.id.parent_layout);
		id_attach_pic = (PhotoView) v.findViewById(R.id.id_attach_pic);
		
		ImageLoader.getInstance().displayImage(mSourse, id_attach_pic, options);

		// An empty background drawable lets the window close on outside touches.
		setBackgroundDrawable(new ColorDrawable());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(v);
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchable(true);
		setAnimationStyle(android.R.style.Animation_Translucent);
		// Applies the changed settings if the window is already showing.
		update();
		
		id_attach_pic.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				hide();
			}
		});
	}
	
	/**
	 * The anchor only provides the window token; Gravity.CENTER with zero offsets centres the
	 * full-screen window.
	 */
	public void show(){
		if(!isShowing()){
			showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		}
	}
	
	public void hide(){
		if(isShowing()){
			dismiss();
		}
	}
	
	/**
	 * 转白图
	 * @param bitmap
	 * @return
	 */
	@SuppressWarnings("unused")
	private Bitmap getWhiteBitmap(Bitmap bitmap){
		Bitmap ret = bitmap;
		if(bitmap!=null&&bitmap.getWidth()>0&&bitmap.getHeight()>0){
			ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(ret);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		
		return ret;
	}
	
	public static class SimpleProcessor implements BitmapProcessor {
		@Override
        public Bitmap process(Bitmap bmp) {
            // Example: a 100×50 bitmap fills a 5000-entry array in row order, where index =
            // y*100+x.
            final int width = bmp.getWidth();
            final int height = bmp.getHeight();
            int[] pixels = new int[width * height];
            int pixel = 0;
            int pixelCount = 0;
            // 透明像素替换为白色
            for(int y = 0;y < height; y++)
            {
                for(int x = 0; x < width; x++)
                {
                    pixel = bmp.getPixel(x,y);
                    // Only pixels exactly equal to Color.TRANSPARENT (0) become white; a partly
                    // transparent pixel keeps its colour channels and loses its alpha in the
                    // RGB_565 result.
                    pixel = pixel == Color.TRANSPARENT ? Color.WHITE :pixel;
                    pixels[pixelCount++] = pixel;
                }
            }
            // Returns a new bitmap; the input bitmap is not recycled here.
            bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
            return bmp;
        }
	}
	
	public void setmContext(Context mContext) {
		this.mContext = mContext;
		// The inflater is rebuilt so that the next init inflates with the new context.
		this.inflater = LayoutInflater.from(mContext);
	}

	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	public void setmSourse(String mSourse) {
		this.mSourse = mSourse;
	}
}
