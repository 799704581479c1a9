/*
 * Shows a live camera preview and takes one still picture per visit. The preview surface's
 * lifecycle drives the camera: surfaceCreated opens it and starts the preview, while
 * surfaceDestroyed and onDestroyView release it. Both go through releaseCamera, which nulls the
 * shared camera field so the shutter can tell the camera is gone. The shutter hands the JPEG to
 * onPictureTaken, which saves it, pops this screen and passes the path on, through the crop screen
 * when the isFixedAspectRatio argument is set.
 */
package com.belterix.cloudclassroom.fragment;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.interfaces.CropPictureListener;
import com.belterix.cloudclassroom.interfaces.TakephotoHandler;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;

/**
 * Camera preview with a shutter button. The picture is saved under the camera directory, the
 * screen closes, and the path goes to the TakephotoHandler; with a fixed aspect ratio the picture
 * passes through the crop screen first.
 */
public class TakePictureFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PictureCallback {

	private TakephotoHandler takephotoHandler;
	private Camera camera;
	private View view;

	/**
	 * The handler receives the saved or cropped path; it is not called when saving, decoding or
	 * cropping fails.
	 */
	public TakePictureFragment(TakephotoHandler takephotoHandler) {
		this.takephotoHandler = takephotoHandler;
	}

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_take_picture, null, false);
		((SurfaceView) view.findViewById(R.id.surfaceview)).getHolder().addCallback(this);
		view.findViewById(R.id.takepicture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera == null) {
					CToast.showToast(base_act, R.string.camera_busy);
					return;
				}
				// Disabling the button stops a second takePicture call before the first picture
				// arrives; it is never re-enabled, because the screen is popped once the picture
				// comes in.
				v.setEnabled(false);
				camera.takePicture(null, null, TakePictureFragment.this);
			}
		});
		return view;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// In use by another app, no back camera (open gives null), or no preview surface.
			e.printStackTrace();
			// Releasing here leaves camera null, so the shutter shows the busy toast instead of
			// calling into a half-opened camera.
			releaseCamera();
			CToast.showToast(base_act, R.string.camera_busy);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onDestroyView() {
		releaseCamera();
		super.onDestroyView();
	}

	/**
	 * Can be called more than once: after the first call camera is null, so the surface, the view
	 * teardown and the picture callback can each call it.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera c) {
		// The camera is freed before anything is saved, so it is released even if saving fails;
		// the preview is not restarted.
		releaseCamera();
		final LauncherActivity act = base_act;
		String dir = DirManager.buildImagePath(), name = "takephoto_" + System.currentTimeMillis() + ".jpg";
		// The file name carries the current time in milliseconds; path stays null when the write
		// fails, and that null selects the load-failure toast below.
		String path = FileUtils.persistFileToSdcard(data, dir, name) ? dir + name : null;
		// The screen is popped before the handler or crop screen runs. act is a local copy because
		// the anonymous listener below needs a final reference.
		act.popTakePhotoFragment();
		if (path == null) {
			CToast.showToast(act, R.string.loadPhotoFail);
		} else if (getArguments() != null && getArguments().getBoolean("isFixedAspectRatio")) {
			Bitmap bm = BitmapUtils.loadBitmapFromSdCard(path, act);
			// A file that cannot be decoded ends the flow with a toast, and the handler is not
			// called.
			if (bm == null) {
				CToast.showToast(act, R.string.pic_useless);
				return;
			}
			// Only the cropped path reaches the handler; a crop failure shows its message instead.
			UIhelper.toCropPictureFragment(act, bm, true, new CropPictureListener() {
				@Override
				public void onSuccess(String cropPath) {
					takephotoHandler.takephotoResultHandle(cropPath);
				}

				@Override
				public void onFailed(String msg) {
					CToast.showException(act, msg);
				}
			});
		} else {
			takephotoHandler.takephotoResultHandle(path);
		}
	}

	@Override
	public boolean onSideBarBtnPressed(View view, int index) {
		// Side-bar and key presses are not consumed here; returning false leaves them to the host.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
