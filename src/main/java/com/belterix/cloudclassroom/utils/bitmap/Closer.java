package com.belterix.cloudclassroom.utils.bitmap;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream quietly; null is ignored.
 */
public class Closer {

	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
