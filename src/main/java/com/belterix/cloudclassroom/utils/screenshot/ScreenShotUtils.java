package com.belterix.cloudclassroom.utils.screenshot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.belterix.cloudclassroom.BaseActivity;
import com.belterix.cloudclassroom.utils.ScreenParams;

import java.nio.ByteBuffer;

/**
 * Screen captures for casting. From Android 5 the whole screen is captured through MediaProjection: the
 * first capture asks the user (request code REQUEST_MEDIA_PROJECTION, answered in
 * LauncherActivity.onActivityResult, which hands the answer to setMediaProjectionResultData). Until the
 * screen capture gives a frame (or when the user refuses), the activity's own window is drawn instead.
 */
@SuppressLint("NewApi")
public class ScreenShotUtils {
	public static final int REQUEST_MEDIA_PROJECTION = 10086;

	private MediaProjectionManager projectionManager;
	private MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplay;
	private ImageReader imageReader;
	private boolean permissionAsked;
	private int resultCode;
	private Intent resultData;
	private Bitmap lastBitmap;

	/** The activity's window as it is drawn now; null before it has a size. */
	public Bitmap getScreenshotBitmap(Activity activity) {
		return ((BaseActivity) activity).getSnapShot();
	}

	/** The whole screen through MediaProjection (Android 5 and later). */
	public Bitmap getScreenshotBitmap5(Activity activity) {
		if (mediaProjection == null) {
			projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			if (resultData != null) {
				startProjection(activity);
			} else if (!permissionAsked) {
				permissionAsked = true;
				activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
			}
		}
		Image image = imageReader == null ? null : imageReader.acquireLatestImage();
		if (image != null) {
			lastBitmap = toBitmap(image);
		}
		return lastBitmap != null ? lastBitmap : getScreenshotBitmap(activity);
	}

	public void setMediaProjectionResultData(int resultCode, Intent resultData) {
		if (resultCode == Activity.RESULT_OK && resultData != null) {
			this.resultCode = resultCode;
			this.resultData = resultData;
		}
	}

	/** Ends the screen capture; the next cast asks the user again. */
	public void tearDownMediaProjection() {
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if (imageReader != null) {
			imageReader.close();
			imageReader = null;
		}
		if (mediaProjection != null) {
			mediaProjection.stop();
			mediaProjection = null;
		}
		resultData = null;
		permissionAsked = false;
		lastBitmap = null;
	}

	private void startProjection(Activity activity) {
		try {
			mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
		} catch (SecurityException e) {
			// A system that lets only a media projection service capture the screen: the window is drawn.
			mediaProjection = null;
		}
		resultData = null;
		if (mediaProjection == null) {
			return;
		}
		mediaProjection.registerCallback(new MediaProjection.Callback() {
		}, null);
		int width = ScreenParams.getScreenWidth(activity);
		int height = ScreenParams.getScreenHeight(activity);
		imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
		virtualDisplay = mediaProjection.createVirtualDisplay("CastScreen", width, height, ScreenParams.getDimension(activity),
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
	}

	private static Bitmap toBitmap(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		Image.Plane plane = image.getPlanes()[0];
		ByteBuffer buffer = plane.getBuffer();
		int pixelStride = plane.getPixelStride();
		int rowPadding = plane.getRowStride() - pixelStride * width;
		Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(buffer);
		image.close();
		return rowPadding == 0 ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, width, height);
	}
}
