package com.belterix.cloudclassroom;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belterix.cloudclassroom.popupwindows.NoLicensePopupWindow;
import com.belterix.cloudclassroom.utils.CToast;

/**
 * Base of the app's activities: keeps AppClassClient.currActivity, takes snapshots of the screen
 * and opens the licence binding popup (whose scan button hands over to a QR scanner app).
 */
public class BaseActivity extends FragmentActivity {

	private static final int REQUEST_SCAN_QR = 0x5C;
	private NoLicensePopupWindow noLicensePopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppClassClient.getInstance().currActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppClassClient.getInstance().currActivity = this;
	}

	@Override
	protected void onDestroy() {
		if (AppClassClient.getInstance().currActivity == this) {
			AppClassClient.getInstance().currActivity = null;
		}
		if (noLicensePopupWindow != null && noLicensePopupWindow.isShowing()) {
			noLicensePopupWindow.dismiss();
		}
		super.onDestroy();
	}

	/** The whole window as a bitmap, or null when it has no size yet. */
	public Bitmap getSnapShot() {
		return getSnapShotByView(getWindow().getDecorView());
	}

	public Bitmap getSnapShotByView(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Shows the binding popup with the given code in its entry field. */
	public void showNoLicensePopupWindow(final String code, final NoLicensePopupWindow.CallBack callBack) {
		// Posted on the window's view, so a call made in onCreate shows once the window is attached.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (noLicensePopupWindow == null) {
					noLicensePopupWindow = new NoLicensePopupWindow(BaseActivity.this);
				}
				noLicensePopupWindow.show(callBack);
				noLicensePopupWindow.setQrCode(code);
			}
		});
	}

	public void startScanQR() {
		try {
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN_QR);
		} catch (ActivityNotFoundException e) {
			CToast.showWarning(this, R.string.no_scan_app);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN_QR && resultCode == RESULT_OK && data != null
				&& noLicensePopupWindow != null) {
			noLicensePopupWindow.setQrCode(data.getStringExtra("SCAN_RESULT"));
		}
	}
}
