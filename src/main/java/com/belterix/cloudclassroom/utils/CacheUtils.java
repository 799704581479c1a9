/*
 * Stores text under a name in a cache folder of the app's files dir and reads it back, holding
 * only the last saved or disk-read entry in memory. A read of that same name within cacheTime ms
 * returns the held copy without touching the disk.
 */
package com.belterix.cloudclassroom.utils;

import java.io.File;
import java.io.IOException;

import android.content.Context;

/**
 * Named text caches in the app's files dir. A read copy is kept in memory for cacheTime ms.
 */
public class CacheUtils {

	private long cacheTime;
	private File dir;
	private String memName;
	private String memContent;
	private long memTime;

	public CacheUtils(long cacheTime, Context context) {
		this.cacheTime = cacheTime;
		this.dir = new File(context.getFilesDir(), "cache");
	}

	public synchronized void saveCacheToDisk(String name, String content) throws IOException {
		dir.mkdirs();
		if (!FileUtils.persistFileToSdcard(content.getBytes("UTF-8"), dir.getAbsolutePath(), name)) {
			throw new IOException("cache " + name + " not written");
		}
		remember(name, content);
	}

	/** The cached text, or null when there is none. */
	public synchronized String readCacheFromDisk(String name) throws IOException {
		// The timer restarts only on a save or a disk read, so with cacheTime 5000 a name read
		// from disk at 0 ms is served from memory until 5000 ms.
		if (name.equals(memName) && System.currentTimeMillis() - memTime < cacheTime) {
			return memContent;
		}
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		java.io.FileInputStream in = new java.io.FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0, n;
			// Reads until the buffer is full or the stream ends early, and decodes only the bytes
			// actually read.
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
				off += n;
			}
			String content = new String(data, 0, off, "UTF-8");
			remember(name, content);
			return content;
		} finally {
			in.close();
		}
	}

	private void remember(String name, String content) {
		memName = name;
		memContent = content;
		memTime = System.currentTimeMillis();
	}
}
