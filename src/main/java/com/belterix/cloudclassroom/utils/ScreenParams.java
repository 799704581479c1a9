/*
 * Static helpers that read size and density from an Activity's default display, log them through
 * LogManager, and derive scale factors against a 1280 by 800 reference layout.
 * getScreenDisplayFrame instead measures the visible area of the Activity's own decor view.
 */
package com.belterix.cloudclassroom.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class ScreenParams{
	/**
	 * 获取屏幕宽度相对1280的缩放比例
	 * @param context
	 * @return
	 */
	public static float getFactorX(Activity context){
		// Example: a 1920-pixel-wide display gives 1920/1280 = 1.5; the float division keeps the
		// fraction.
		int x = context.getWindowManager().getDefaultDisplay().getWidth();
		float factorX = (float)x/(float)1280;
		LogManager.i("Screen", "screen factor:"+factorX);
		return factorX;
	}
	/**
	 * 获取屏幕高度相对800的缩放比例
	 * @param context
	 * @return
	 */
	public static float getFactorY(Activity context){
		// Example: a display 1080 pixels high gives 1080/800 = 1.35.
		int y = context.getWindowManager().getDefaultDisplay().getHeight();
		float factorY = (float)y/(float)800;
		LogManager.i("Screnn", "screen factor_y:"+factorY);
		return factorY;
	}
	/**
	 * 获取屏幕宽度
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Activity context){
		int width =  context.getWindowManager().getDefaultDisplay().getWidth();
		LogManager.d("Screen", "screen width:"+width);
		return width;
	}
	/**
	 * 获取屏幕高度
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Activity context){
		int height = context.getWindowManager().getDefaultDisplay().getHeight();
		LogManager.d("Screen", "screen height:"+height);
		return height;
	}
	/**
	 * 获取屏幕dpi密度
	 * @param context
	 * @return
	 */
	public static int getDimension(Activity context){
		DisplayMetrics mDisplayMetrics = new DisplayMetrics(); 
	    context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	    int dimension = mDisplayMetrics.densityDpi;
	    LogManager.d("Screen", "screen density:"+dimension);
	    LogManager.d("Screen", "screen x pixal:"+mDisplayMetrics.widthPixels);
	    LogManager.d("Screen", "screen y pixal:"+mDisplayMetrics.heightPixels);
		return dimension;
	}
	/**
	 * 将相对屏幕中心布局的坐标换算为给定宽高区域中的坐标
	 */
	public static Point xyToWorld(int positionX,int positionY,int screenwidth,int screenheight,Activity context){
		Point pt = new Point();
		// Centers the device screen inside the given area: with an area width of 1280, a
		// 1920-pixel screen and positionX 100, x = (1280-1920)/2+100 = -220; the division is
		// integer, so an odd difference loses half a pixel.
		pt.x = (screenwidth - ScreenParams.getScreenWidth(context))/2+positionX;
		pt.y = (screenheight - ScreenParams.getScreenHeight(context))/2+positionY;
		return pt;
	}
	/**
	 * 传入一个activity,返回显示窗口的高度
	 */
	public static int getScreenDisplayFrame(Activity activity){
		Rect frame = new Rect();
		// The visible frame leaves out areas covered by system bars, so this height can be smaller
		// than getScreenHeight.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int bottom = frame.bottom;
		int top = frame.top;
		return bottom - top;
	}
	
	/**
	 * 获取屏幕密度
	 * @param context
	 * @return
	 */
	public static float getDensity(Activity context){
		DisplayMetrics mDisplayMetrics = new DisplayMetrics(); 
	    context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	    // The dp-to-pixel scale, equal to densityDpi/160, e.g. 3.0 at 480 dpi.
	    float density = mDisplayMetrics.density;
	    return density;
	}
}
