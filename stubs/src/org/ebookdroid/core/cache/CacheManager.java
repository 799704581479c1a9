package org.ebookdroid.core.cache;

import android.content.Context;

/**
 * Stand-in for EBookDroid's CacheManager (the PDF renderer, not served): the stand-in renders no pages, so
 * there is no page cache to set up.
 */
public class CacheManager {

	private CacheManager() {
	}

	public static void init(Context context) {
	}
}
