/*
 * Turns image files, assets and drawables into bitmaps and reworks them for display. File decoding
 * runs in two passes through decodeFile: the first reads only the bounds, sampleSize picks a
 * power-of-two reduction against a target size, and the second decodes at that reduction. The
 * colour and corner effects each draw the source onto a new ARGB_8888 bitmap through a Paint
 * filter or transfer mode, leaving the source as it was. Saving picks PNG or JPEG by the file name
 * and closes its stream through Closer.
 */
package com.belterix.cloudclassroom.utils.bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.FileTypeFilter;
import com.lidroid.xutils.bitmap.BitmapSize;

/**
 * Bitmap helpers: decoding within a size, scaling, colouring, saving, and file type icons.
 */
public class BitmapUtils {

	/** The icon of a resource type, or 0 when the type has none. */
	public static int getFileTypeBg(String fileType) {
		// Several codes share one icon, for example 2, 9, 10 and 11 all give the video icon; any
		// other code yields 0, which callers must treat as no icon.
		switch (FileTypeFilter.typeFilter(fileType)) {
		case 0: return R.drawable.elements_pdf;
		case 1: return R.drawable.elements_pic;
		case 2: case 9: case 10: case 11: return R.drawable.elements_video;
		case 3: return R.drawable.elements_doc;
		case 4: return R.drawable.elements_ppt;
		case 5: return R.drawable.elements_audio;
		case 6: return R.drawable.elements_txt;
		case 7: case 12: return R.drawable.elements_file;
		case 8: return R.drawable.elements_xls;
		default: return 0;
		}
	}

	public static BitmapSize getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new BitmapSize(dm.widthPixels, dm.heightPixels);
	}

	public static BitmapSize getHalfScreenSize(Context context) {
		BitmapSize size = getScreenSize(context);
		// Integer division rounds down, so a 1080x1920 screen gives 540x960.
		return new BitmapSize(size.getWidth() / 2, size.getHeight() / 2);
	}

	public static BitmapSize getOnefourScreenSize(Context context) {
		BitmapSize size = getScreenSize(context);
		return new BitmapSize(size.getWidth() / 4, size.getHeight() / 4);
	}

	/** Decodes the file, sampled down to about the screen's size; null when it can't be read. */
	public static Bitmap loadBitmapFromSdCard(String path, Context context) {
		return loadBitmapFromSdCard(path, context, getScreenSize(context));
	}

	public static Bitmap loadBitmapFromSdCard(String path, Context context, BitmapSize size) {
		return decodeFile(path, size.getWidth(), size.getHeight());
	}

	private static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		// A null path or a missing file returns null before BitmapFactory is touched.
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels; for an
		// undecodable file they stay negative, sampleSize then returns 1 and the second decode
		// returns null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, maxWidth, maxHeight);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
		int sample = 1;
		// Doubles only while the next halving still leaves a side at or above its limit, so the
		// image is never sampled below the target. Example: 4000x3000 against 1080x1920 goes to 2
		// (2000 >= 1080), then stops since 1000 and 750 are both under their limits, giving
		// 2000x1500. A zero or negative limit gives 1.
		while (maxWidth > 0 && maxHeight > 0 && (width / (sample * 2) >= maxWidth || height / (sample * 2) >= maxHeight)) {
			sample *= 2;
		}
		return sample;
	}

	/** A thumbnail of the image file, its longer side sampled down to about maxSide. */
	public static Bitmap getBitmapFromResource(String path, int maxSide) {
		return decodeFile(path, maxSide, maxSide);
	}

	public static Bitmap getVideoThumbnail(String path, int kind) {
		return ThumbnailUtils.createVideoThumbnail(path, kind);
	}

	/** Scales and crops the bitmap to fill exactly width x height. */
	public static Bitmap getTailoredBitmap(Bitmap bitmap, int width, int height) {
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	public static Bitmap loadBitmapFromAssets(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		// The stream is closed in finally even when decoding throws; undecodable data gives null,
		// which getBitmapFromAssets passes on.
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	public static Bitmap getBitmapFromAssets(Context context, String name, int width, int height) throws IOException {
		Bitmap bitmap = loadBitmapFromAssets(context, name);
		// Stretches to exactly width x height, without keeping the aspect ratio.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap comes back, so changing it changes what the drawable
			// draws.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
		// failing on a non-positive size.
		int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** The bitmap's shape (its alpha) filled with the colour. */
	public static Bitmap getColoredBitmap(Bitmap bitmap, int color) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_IN keeps the colour only where the source has alpha, so a half-transparent pixel
		// becomes the colour at half alpha.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	public static Bitmap getBWBitmap(Bitmap bitmap) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns each pixel into its gray level and keeps its alpha.
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask; the SRC_IN bitmap drawn next lands only
		// inside it, so the corners stay transparent. Drawing in the other order would lose the
		// cut.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	/** The bitmap scaled to fit inside width x height, keeping its aspect ratio. */
	public static Bitmap zoom(Bitmap bitmap, int width, int height) {
		// The smaller ratio makes both sides fit: 400x200 into 100x100 gives min(0.25, 0.5) =
		// 0.25, so 100x50.
		float scale = Math.min(width * 1.0f / bitmap.getWidth(), height * 1.0f / bitmap.getHeight());
		return zoom(bitmap, scale, scale);
	}

	public static Bitmap zoom(Bitmap bitmap, float scaleX, float scaleY) {
		// Rounding, then clamping to 1, keeps a tiny scale from asking for a zero-pixel side.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scaleX));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scaleY));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** The bitmap centred on a transparent canvas of width x height, shrunk to fit if larger. */
	public static Bitmap getCanvasBitmap(Bitmap bitmap, int width, int height) {
		if (width <= 0 || height <= 0) {
			// The source itself comes back here, not a padded copy.
			return bitmap;
		}
		// Only shrinks; a smaller bitmap keeps its size and is centred, so 60x40 on 100x100 is
		// drawn at (20, 30).
		if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
			bitmap = zoom(bitmap, width, height);
		}
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(bitmap, (width - bitmap.getWidth()) / 2f, (height - bitmap.getHeight()) / 2f, null);
		return out;
	}

	/** Saves the bitmap to the path, as PNG for a .png name, else as JPEG. */
	public static boolean saveBitmapToSdcard(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		// Missing directories are created; if that fails, FileOutputStream throws and false is
		// returned.
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			// Quality 100 applies to JPEG; PNG is lossless and ignores it.
			return bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed whether compress succeeded, failed or threw.
			Closer.close(out);
		}
	}

	public static boolean persistImageToSdCard(String dirPath, String fileName, Bitmap bitmap) {
		// The directory and name are joined by File, so fileName should not start with a
		// separator.
		return saveBitmapToSdcard(bitmap, new File(dirPath, fileName).getAbsolutePath());
	}
}
