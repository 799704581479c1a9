/*
 * Loads images into ImageViews in three tiers: a static in-memory LruCache, a file on disk, then a
 * download on a pool of eight threads. A download's result comes back through a Handler made on
 * the calling thread, which shows it, caches it and writes it to disk. A per-url running flag
 * keeps a url from being loaded twice at once. A weak view-to-url map and the view's tag let late
 * results skip views that now show another url.
 */
package com.belterix.cloudclassroom.utils.bitmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.LogManager;
import com.lidroid.xutils.BitmapXUtils;
import com.lidroid.xutils.bitmap.BitmapDecoder;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapSize;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.download.SimpleDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class BitmapManager {
	public static final String TAG = "FoxUtils-BitmapManager";

	private BitmapXUtils bitmapUtils;
	/**
	 * Static, so every instance shares one memory cache keyed by url.
	 */
	private static LruCache<String, Bitmap> cache;
	private static ExecutorService pool;
	/**
	 * Maps each view to the url it last asked for; weak keys let views be collected.
	 */
	private static Map<ImageView, String> imageViews;
	/**
	 * True while a url is loading; it is set back to false once that load ends.
	 */
	private static HashMap<String,Boolean> mapRunning;
	private Bitmap defaultBmp;
	/**
	 * Three days in milliseconds: 259,200,000, which fits in an int.
	 */
	private static final int CACHE_TIME = 60 * 60 * 24 * 1000 * 3; // 缓存有效期

	private String contactAvatarPath;
	private Context mContext;
	private DefaultBitmapLoadCallBack<ImageView> avatarcallback;
	/**
	 * Both are static and filled lazily by downloadBitmap, so one setting holds for all instances.
	 */
	private static BitmapSize defaultBitmapMaxSize;
	private static Bitmap.Config defaultConfig;
	
	private DefaultBitmapLoadCallBack<ImageView>  picCallback;

	static {
		// With a 256 MB heap, maxMemory is 268,435,456, so the cache holds 33,554,432 bytes.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// sizeOf counts the bytes of each bitmap, so the limit is an eighth of maxMemory in bytes.
		int cacheSize = maxMemory / 8;
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// A 100x100 ARGB_8888 bitmap has 400 row bytes and so counts 40,000.
				return value.getRowBytes() * value.getHeight();
			}
		};

		// At most eight downloads run at once; further jobs wait in the queue.
		pool = Executors.newFixedThreadPool(8);
		imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
		mapRunning = new HashMap<String,Boolean>();
	}

	/**
	 * Leaves mContext null, so a default bitmap must be set before any path that calls
	 * getDefaultBmp(mContext).
	 */
	public BitmapManager() {

	}

	public BitmapManager(Context context) {
		mContext = context;
		bitmapUtils = new BitmapXUtils(context);

		// Rounds corners with an 8 px radius before showing the image.
		avatarcallback = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				Bitmap b = BitmapUtils.getRoundedCornerBitmap(bitmap, 8f);
				container.setImageBitmap(b);
			}
		};
		
		picCallback = new DefaultBitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                container.setImageBitmap(bitmap);
            }
        };
	}

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}

	/**
	 * No resizing, download allowed, and sampled decoding.
	 */
	public boolean loadBitmap(String url, String filePath, String fileName, ImageView imageView) {
		return loadBitmap(url, filePath, fileName, imageView, defaultBmp, 0, 0, true, false);
	}
	
	public boolean loadBitmap(String url, String filePath, String fileName, ImageView imageView, boolean isOPic) {
		return loadBitmap(url, filePath, fileName, imageView, defaultBmp, 0, 0, true, isOPic);
	}
	
	public boolean loadBitmap(String url, String filePath, String fileName, ImageView imageView, boolean isFromServer, boolean isOPic) {
		return loadBitmap(url, filePath, fileName, imageView, defaultBmp, 0, 0, isFromServer, isOPic);
	}

	/**
	 * isDefault picks the placeholder path; isGrey picks the outline resource or a black-and-white
	 * copy.
	 */
	private void showImg(ImageView imageView, Bitmap bitmap, boolean isGrey, boolean isDefault) {
		if (isDefault){
			if(isGrey) {
				imageView.setImageResource(R.drawable.icon_student_default_head_outline);
			} else {
				imageView.setImageBitmap(getDefaultBmp(mContext));
			}
		}else {
			if(isGrey) {
				Bitmap bmp = BitmapUtils.getBWBitmap(bitmap);
				imageView.setImageBitmap(bmp);
			} else {	
				imageView.setImageBitmap(bitmap);
			}
		}
		imageView.postInvalidate();
	}

	public boolean loadAvatarBitmap(Context ctx, String url,String fileName, ImageView imageView) {
		Bitmap defAvatar = getDefaultBmp(ctx);
		// Picks "&" or "?" so "a?x=1" becomes "a?x=1&default=false" and "a" becomes
		// "a?default=false".
		String avatarUrl = url.contains("?") ? url + "&default=false" : url + "?default=false";
		
		return loadAvatarBmp(avatarUrl,getContactAvatarPath(), fileName,imageView, defAvatar, true);
	}

	private boolean loadAvatarBmp(String url, String filePath, String fileName,
			ImageView imageView, Bitmap defAvatar) {
		return loadAvatarBmp(url, filePath, fileName, imageView, defAvatar, false);
	}

	private boolean loadAvatarBmp(String url, String filePath, String fileName, ImageView imageView,
			Bitmap defAvatar, boolean readCache) {
		// If this url is already loading, returns true and leaves this view untouched.
		if(mapRunning.get(url) != null && mapRunning.get(url).booleanValue()){
			return true;
		}
		mapRunning.put(url, true);
		imageViews.put(imageView, url);
		// The map entry and the tag are what the handler checks before it shows a result.
		imageView.setTag(url);

		// Without cache reading, the image is downloaded at once with 8 px rounding.
		if (!readCache) {//后台下载
			queueJob(url, filePath, fileName, imageView, 0, 0, 8f, false);
			return false;
		} else {
			Bitmap bitmap = getBitmapFromCache(url);
			
			if (bitmap != null) {
				showImg(imageView, bitmap, false, false);
				mapRunning.put(url, false);
			} else {
				String cachefile = filePath + File.separator + fileName;
				if (isCacheFileExists(cachefile)) {
					Bitmap bmp = BitmapUtils.loadBitmapFromSdCard(cachefile,imageView.getContext());
					if(bmp == null) {
						// An unreadable disk file shows the default avatar; the download below
						// still runs.
						showImg(imageView, defAvatar, false, true);
					}
					if (bmp != null) {
						cache.put(url, bmp);
						showImg(imageView, bmp, false, false);
					}
					imageView.postInvalidate();
				}
			}
			// Queued in every cached case, so a shown image is replaced by the fresh copy if the
			// view still wants it.
			queueJob(url, filePath, fileName, imageView, 0, 0, 8f, false);
		}

		return false;
	}

	public boolean loadBitmap(String url, String filePath, String fileName,
			ImageView imageView, Bitmap defaultBmp) {
		return loadBitmap(url, filePath, fileName, imageView, defaultBmp, 0, 0,
				true, false);
	}
	
	/**
	 * Tries memory, then disk, then the server. Returns true when a bitmap is shown now or the url
	 * is already loading, false otherwise.
	 */
	public boolean loadBitmap(String url, String filePath, String fileName,
			ImageView imageView, Bitmap defaultBmp, int width, int height,boolean isLoadServer, boolean isOPic) {
		if(mapRunning.get(url) != null && mapRunning.get(url).booleanValue()){
			return true;
		}
		mapRunning.put(url, true);
		
		// A null argument falls back to the instance's default bitmap.
		if (defaultBmp == null) {
			defaultBmp = this.defaultBmp;
		}

		imageViews.put(imageView, url);
		imageView.setTag(url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			LogManager.e("Jiangx", "缓存图片");
			imageView.setImageBitmap(bitmap);
			imageView.postInvalidate();
			mapRunning.put(url, false);
			return true;
		} else {
			String cachefile = filePath + File.separator + fileName;
			if (isCacheFileExists(cachefile)) {
				LogManager.e("Jiangx", "SD卡中的图片");
				Bitmap bmp = BitmapUtils.loadBitmapFromSdCard(cachefile,
						imageView.getContext());
				if (bmp == null) {
					mapRunning.put(url, false);
					return false;
				} else {
					// Resizing needs both sizes positive.
					if (width > 0 && height > 0) {
						bmp = BitmapUtils.zoom(bmp, width, height);
					}
					if (bmp != null) {
						cache.put(url, bmp);
					}
					imageView.setImageBitmap(bmp);
					imageView.postInvalidate();
					mapRunning.put(url, false);
					return true;
				}
			} else {
				// With server loading off, only the default is shown and the flag is cleared.
				if(isLoadServer){
					imageView.setImageBitmap(defaultBmp);
					queueJob(url, filePath, fileName, imageView, width, height, 0, isOPic);
				}else{
					imageView.setImageBitmap(defaultBmp);
					mapRunning.put(url, false);
				}
				
			}
		}
		
		return false;
	}

	/**
	 * Skips the running flag, treats files older than CACHE_TIME as missing and downloads them
	 * again. Bitmaps read from disk here are not put in the memory cache.
	 */
	public boolean loadFrontCover(String url, String filePath, String fileName,
			ImageView imageView) {
		imageViews.put(imageView, url);
		imageView.setTag(url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return true;
		} else {
			String cachefile = filePath + File.separator + fileName;
			if (!isCacheFileFailure(cachefile)) {
				Bitmap bmp = BitmapUtils.loadBitmapFromSdCard(cachefile,
						imageView.getContext());
				if (bmp == null) {
					return false;
				} else {
					imageView.setImageBitmap(bmp);
					imageView.postInvalidate();
					return true;
				}
			} else {
				queueJob(url, filePath, fileName, imageView, 0, 0, 0, false);
				return false;
			}
		}
	}

	public boolean isCacheFileFailure(String cachefile) {
		boolean failure = false;
		// Merges a doubled separator, so "dir/" + "/" + "a.png" becomes "dir/a.png".
		cachefile = cachefile.replaceAll("//", "/");
		File file = new File(cachefile);
		if (file.exists()
				&& (System.currentTimeMillis() - file.lastModified()) > CACHE_TIME) {
			// A file changed four days ago is 345,600,000 ms old, over 259,200,000, so it counts
			// as failed.
			failure = true;
		} else if (!file.exists()) {
			failure = true;
		}
		
		return failure;
	}
	public boolean isCacheFileExists(String cachefile) {
		return FileUtils.isFileExist(cachefile.replaceAll("//", "/"));
	}

	@SuppressLint("NewApi")
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = cache.get(url);
		return bitmap;
	}

	@SuppressLint("NewApi")
	public void removeBitmapFromCache(String url) {
		// Only the "?default=false" key is removed, the form loadAvatarBitmap builds for a url
		// that has no query.
		Bitmap bitmap = getBitmapFromCache(url+ "?default=false");
		if (bitmap != null) {
			cache.remove(url + "?default=false");
		}
	}

	// compress的大小，如果大于0表示对原图就行压缩，非0表示压缩到相应尺寸
	// roundPx弧度
	public void queueJob(final String url, final String filePath,
			final String fileName, final ImageView imageView, final int width,
			final int height, final float roundPx, final boolean isOPic) {
		// 在主UI线程下才能更新UI 这里就是用来传值的
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);
				// Shows the result only if the view still maps to and is tagged with this url;
				// otherwise the view was reused and only the cache is filled.
				if (tag != null && tag.equals(url) && url.equals(imageView.getTag().toString())) {
					// A null result means the download or decode failed; the default is shown and
					// cached under this url, so later cache hits return it until evicted.
					if(msg.obj!=null){
						showImg(imageView, (Bitmap) msg.obj, false, false);
						cache.put(url, (Bitmap) msg.obj);
						BitmapUtils.persistImageToSdCard(filePath, fileName,
								(Bitmap) msg.obj);
					}
					else{
						showImg(imageView,getDefaultBmp(mContext), false, true);
						Bitmap b = getDefaultBmp(mContext);
						cache.put(url, b);
					}
					
				} else {
					if (msg.obj != null) {
						cache.put(url, (Bitmap) msg.obj);
					}
				}
				
				// Cleared on every branch so the url can be requested again.
				mapRunning.put(url, false);
			}
		};

		// Download and decode run on the pool; the Handler delivers the result on the thread that
		// called queueJob, which must have a Looper.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				LogManager.e("Jiangx", "pool.execute 图片:"+ url);
				Message message = Message.obtain(); // 返回一个消息
				message.obj = downloadBitmap(url, width, height, filePath, fileName,
						roundPx, imageView.getContext(), isOPic);
				handler.sendMessage(message); // 发送消息
			}
		});
	}

	public void setDefaultBitmapMaxSize(BitmapSize size) {
		defaultBitmapMaxSize = size;
	}

	@SuppressLint("NewApi")
	public Bitmap downloadBitmap(String url, int width, int height,
			String filePath, String fileName, float roundPx, Context context) {
		return downloadBitmap(url, width, height, filePath, fileName, roundPx, context, false);
	}
	
	@SuppressLint("NewApi")
	public Bitmap downloadBitmap(String url, int width, int height,
			String filePath, String fileName, float roundPx, Context context, boolean isOPic) {
		Bitmap bitmap = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole response is buffered in memory before decoding.
		new SimpleDownloader().downloadToStream(url, baos);
		// isOPic decodes at full size; otherwise the image is sampled down toward
		// defaultBitmapMaxSize.
		if(isOPic) {
			byte[] data = baos.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, data.length, null);
		} else {
			if (defaultConfig == null) {
				defaultConfig = new com.lidroid.xutils.BitmapDisplayConfig().cloneNew().getBitmapConfig();
			}
			if (defaultBitmapMaxSize == null) {
				// Half the screen unless setDefaultBitmapMaxSize was called first.
				defaultBitmapMaxSize = BitmapUtils.getHalfScreenSize(context);
			}
			bitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(
					baos.toByteArray(), defaultBitmapMaxSize, defaultConfig);
		}
		
		if (bitmap != null && width > 0 && height > 0) {
			// Scales to exactly width x height, without keeping the aspect ratio.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		if (bitmap != null && roundPx > 0) {
			bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, roundPx);
		}
		BitmapUtils.persistImageToSdCard(filePath, fileName, bitmap);
		// 放入缓存
		if (bitmap != null) {
			cache.put(url, bitmap);
		}
		return bitmap;
	}

	public Bitmap getDefaultBmp(Context ctx) {
		// Decoded from the resource and rounded only once; the same bitmap is reused after that.
		if (defaultBmp == null) {
			defaultBmp = BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.icon_student_default_head);
			defaultBmp = BitmapUtils.getRoundedCornerBitmap(defaultBmp, 8f);
		}
		return defaultBmp;
	}

	public String getContactAvatarPath() {
		// Built once from DirManager and kept for later calls.
		if (TextUtils.isEmpty(contactAvatarPath)) {
			contactAvatarPath = DirManager.buildContactPhotoPath();
		}
		return contactAvatarPath;
	}
	
	
	
}
