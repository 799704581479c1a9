package com.lidroid.xutils.bitmap.callback;

/**
 * Stand-in for xUtils' BitmapLoadFrom (private fork, not served): where a loaded bitmap came from.
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
