/*
 * A lazy singleton; init must be called with a Context before any query, because query uses the
 * stored ContentResolver. Pictures and videos both go through query. It reads MediaStore newest
 * first, drops rows whose file is missing, and groups the rest into one ImageBucket per bucket id,
 * in the order the ids first appear. Only the picture list is kept between calls; videos are read
 * again each time.
 */
package com.belterix.cloudclassroom.album;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.belterix.cloudclassroom.fragment.BaseFragment;
import com.belterix.cloudclassroom.utils.Contants;
import com.belterix.cloudclassroom.utils.DirManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures and videos from MediaStore, grouped by album folder.
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver resolver;
	private List<ImageBucket> imageBuckets;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * @param refresh read MediaStore again instead of reusing the last reading
	 * @return a new list the caller may extend
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || imageBuckets == null) {
			// The kept list is replaced, not merged. Copies handed out earlier keep their old
			// contents.
			imageBuckets = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
		}
		// Only the list is copied. The ImageBucket objects in it are shared with the kept list, so
		// changing a bucket's imageList shows in later calls.
		return new ArrayList<ImageBucket>(imageBuckets);
	}

	public List<ImageBucket> getVideoBucketList() {
		return query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
	}

	private List<ImageBucket> query(Uri uri, boolean isVideo) {
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
				"bucket_id", "bucket_display_name" };
		Cursor cursor = null;
		try {
			// Sorting newest first makes each bucket's first item its newest file, which
			// ImageBucketAdapter shows as the cover. Through the LinkedHashMap, it also puts the
			// folder holding the newest file first.
			cursor = resolver.query(uri, columns, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				item.imageSize = cursor.getString(2);
				item.isVideo = isVideo;
				// Rows whose file is gone are dropped before any bucket is made, so a folder whose
				// files are all missing gets no bucket.
				if (item.imagePath == null || !new File(item.imagePath).exists()) {
					continue;
				}
				String bucketId = cursor.getString(3);
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(4);
					buckets.put(bucketId, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/**
	 * Starts the camera app with a new picture file and returns the file's path; the picture is
	 * there once the fragment gets REQUEST_TYPE_SELECT_PICTURE_FROM_CAMERA back.
	 */
	public static String startActionCamera(BaseFragment fragment, String from) {
		// The file name is from, an underscore, the current time in milliseconds and ".jpg". With
		// from "x" and time t, that gives "x_t.jpg" in the image directory.
		File file = new File(DirManager.buildImagePath(), from + "_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		fragment.startActivityForResult(intent, Contants.REQUEST_TYPE_SELECT_PICTURE_FROM_CAMERA);
		// The caller has to keep this path to find the picture when the result comes back.
		return file.getAbsolutePath();
	}
}
