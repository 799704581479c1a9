/*
 * Shows short Android toasts through one shared custom view inflated from layout_toast. Each
 * public method first calls getInstance, which creates the singleton from the first non-null
 * context. It then picks the normal or warning background, sets the text and hands the view to a
 * new Toast. makeToast anchors the toast at the top of the screen, and a y of -1 places it just
 * below the header height. toast anchors it at the bottom across the full width. A null context
 * makes every public method do nothing.
 */
package com.belterix.cloudclassroom.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.cloudclassroom.R;

/**
 * Not instantiable from outside; callers use only the static show methods, which all share the
 * view held by the single instance.
 */
public class CToast {
	
	/**
	 * Created once, from the first non-null context, and never replaced. Every toast reuses the
	 * same view and TextView, so the text and background set by one call stay until the next call
	 * changes them.
	 */
	private static CToast cToast;
	private View view;

	private TextView tvContent;
	private LinearLayout layout_toast_layout;
	/**
	 * Static and assigned in the constructor, so it is read once from the SIZE_60 dimension.
	 * makeToast uses it as the top offset whenever it is given y == -1.
	 */
	private static float headerHeight;//头部高度

	@SuppressWarnings("deprecation")
		private CToast(Context context) {
		// 目前头部是固定高度
		headerHeight = context.getResources().getDimension(R.dimen.SIZE_60);
		if (view == null) {
			// Inflating from the application context keeps the long-lived shared view from holding
			// a reference to the activity that happened to make the first call.
			view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_toast,
					null);
		}
		if (tvContent == null) {
			tvContent = (TextView) view.findViewById(R.id.layout_toast_content);
		}
		if (layout_toast_layout == null) {
			layout_toast_layout = (LinearLayout) view
					.findViewById(R.id.layout_toast_layout);
		}
	}

	/**
	 * Returns nothing on purpose: callers read cToast directly afterwards. Each caller then checks
	 * context again, so a null context never reaches the fields of a possibly missing instance.
	 */
	private static void getInstance(Context context) {
		if (context == null) {
			return;
		}
		if (cToast == null) {
			cToast = new CToast(context);
		}
		return;
	}
	 /**
	  * 底部
	  */
 	private static void toast(Context context, CharSequence text) {
 		// Sets no padding and no minimum width, so the shared view keeps whatever an earlier
 		// makeToast call applied. The caller chooses the background before calling.
 		getInstance(context);
		if (context != null) {
			cToast.tvContent.setText(text);
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(cToast.view);
			toast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
			toast.show();
		}
	}


	public static void showToast(Context context, CharSequence text) {
		getInstance(context);
		if (context != null) {
			setLayoutbackgroupDrawable();
			// An x of 0 and a y of -1 put the toast at the left edge, directly under the header.
			makeToast(context, 0, -1, text.toString());
		}
	}
	
	public static void showToast(Context context, int rid) {
		getInstance(context);
		if (context != null) {
			String text = context.getString(rid);
			setLayoutbackgroupDrawable();
			makeToast(context, 0, -1, text);
		}
	}
	
	/*
	 * 橘黄色-------错误，异常
	 */
	public static void showException(Context context, CharSequence text) {
		getInstance(context);
		if (context != null) {
			setLayoutbackgroupWarningDrawable();
			makeToast(context, 0, -1, text.toString());
		}
	}
	
	/**
	 * x and y are pixel offsets from the top of the screen. Passing y = -1 still means "below the
	 * header", as in makeToast.
	 */
	public static void showExceptionAtLocation(Context context, int x, int y,
			CharSequence text) {
		getInstance(context);
		if (context != null) {
			setLayoutbackgroupWarningDrawable();
			makeToast(context, x, y, text.toString());
		}
	}
	public static void showExceptionAtBottom(Context context, CharSequence text) {
		getInstance(context);
		if (context != null) {
			setLayoutbackgroupWarningDrawable();
			toast(context,text);
		}
	}
	
	public static void showException(Context context, int rid) {
		getInstance(context);
		if (context != null) {
			setLayoutbackgroupWarningDrawable();
			String text = context.getString(rid);
			makeToast(context, 0, -1, text);
		}
	}
	
	public static void showWarning(Context context, CharSequence text) {
		getInstance(context);
		if (context != null) {
			setLayoutbackgroupWarningDrawable();
			makeToast(context, 0, -1, text.toString());
		}
	}

	public static void showWarning(Context context, int rid) {
		getInstance(context);
		if (context != null) {
			setLayoutbackgroupWarningDrawable();
			String text = context.getString(rid);
			makeToast(context, 0, -1, text);
		}
	}
	
	public static void showToastAtLocation(Context cxt, float x, float y,
			int resId) {
		getInstance(cxt);
		if (cxt != null) {
			String text = cxt.getString(resId);
			showToastAtLocation(cxt, x, y, text);
		}
	}

	public static void showToastAtLocation(Context cxt, float x, float y,
			String text) {
		getInstance(cxt);
		if (cxt != null) {
			setLayoutbackgroupDrawable();
			makeToast(cxt, x, y, text);
		}
	}

	/**
	 * Builds and shows the top-anchored toast. The caller must already have created cToast and set
	 * the background.
	 */
	private  static  void makeToast(Context cxt, float x, float y,
			String text) {
		if (cxt == null) {
			return;
		}
		Toast toast = new Toast(cxt);
		toast.setDuration(Toast.LENGTH_SHORT);
		DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
		// The padding is added only on screens of density 2 or lower. For example, density 1.5
		// gives (int)(6 * 1.5) = 9 px on every side. Denser screens keep the padding from the
		// layout, or from an earlier call.
		if (dm.density <= 2) {
			int padding = (int) (6 * dm.density);
			cToast.view.setPadding(padding, padding, padding, padding);
		}
		cToast.tvContent.setText(text);
		// The value is in raw pixels, not dp, so the toast's minimum width looks narrower on
		// denser screens.
		cToast.view.setMinimumWidth(300);
		toast.setView(cToast.view);
		// y为-1时显示在头部下方
		if (y == -1) {
			toast.setGravity(Gravity.TOP, (int) x, (int) headerHeight);
		} else {
			toast.setGravity(Gravity.TOP, (int) x, (int) y);
		}
		toast.show();
	}


	/**
	 * Dereferences cToast without a check. It is only safe to call after getInstance has run with
	 * a non-null context, which every caller ensures.
	 */
	private static void setLayoutbackgroupDrawable() {
		cToast.layout_toast_layout
				.setBackgroundResource(R.drawable.bg_corner_toast);
	}

	private static void setLayoutbackgroupWarningDrawable() {
		cToast.layout_toast_layout
				.setBackgroundResource(R.drawable.bg_corner_toast_warning);
	}

}
