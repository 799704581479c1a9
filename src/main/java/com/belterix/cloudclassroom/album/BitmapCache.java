/*
 * displayBmp uses a key: the thumbnail path, or the source path when there is no thumbnail. It
 * looks the key up in a map of soft references. On a hit, the callback runs at once on the calling
 * thread. On a miss, the view is cleared and the app executor decodes the key, then the source,
 * then a video frame; the result is stored under the key and the callback is posted to the main
 * thread. Soft references let the runtime reclaim bitmaps, so a hit can later become a miss. The
 * map is guarded by the instance lock.
 */
package com.belterix.cloudclassroom.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belterix.cloudclassroom.AppClassClient;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads small bitmaps of local pictures (or video frames) off the UI thread and keeps them softly
 * by path; the callback gets the bitmap on the main thread with the source path as params[0].
 */
public class BitmapCache {

	/**
	 * The smallest edge decodeSampled aims to keep. A source larger than this on both sides
	 * decodes with both sides at or above it.
	 */
	private static final int THUMB_SIZE = 256;

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public synchronized Bitmap getBmpFromCache(String path) {
		SoftReference<Bitmap> ref = path == null ? null : cache.get(path);
		return ref == null ? null : ref.get();
	}

	private synchronized void put(String path, Bitmap bmp) {
		cache.put(path, new SoftReference<Bitmap>(bmp));
	}

	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath, final ImageCallback callback) {
		// When both paths are empty, nothing is loaded and the callback is never called.
		final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
		if (TextUtils.isEmpty(key)) {
			return;
		}
		Bitmap cached = getBmpFromCache(key);
		if (cached != null) {
			// On a hit the callback runs synchronously, on the thread that called displayBmp.
			callback.imageLoad(iv, cached, sourcePath);
			return;
		}
		// The view is cleared so that, while the decode runs, a recycled view does not keep
		// showing its old picture.
		iv.setImageBitmap(null);
		AppClassClient.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = decodeSampled(key);
				if (bmp == null && sourcePath != null && !sourcePath.equals(key)) {
					bmp = decodeSampled(sourcePath);
				}
				if (bmp == null && sourcePath != null) {
					bmp = ThumbnailUtils.createVideoThumbnail(sourcePath, MediaStore.Video.Thumbnails.MINI_KIND);
				}
				// When nothing can be decoded, no callback is made and the view stays blank.
				if (bmp == null) {
					return;
				}
				// The bitmap is stored under the key even when it came from the source path or a
				// video frame. The next call with the same paths is then a hit.
				put(key, bmp);
				final Bitmap result = bmp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(iv, result, sourcePath);
					}
				});
			}
		});
	}

	private static Bitmap decodeSampled(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A bounds-only decode returns no pixels. A size of zero or less means the file is not a
		// readable image (for example a video), and the caller moves on to its next fallback.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample doubles while halving again would keep both sides at or above THUMB_SIZE. For
		// 4000x3000: sample 2 gives 2000/1500, 4 gives 1000/750, 8 gives 500/375, and 16 would
		// make the width 250, so decoding uses 8 and gives 500x375.
		while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
