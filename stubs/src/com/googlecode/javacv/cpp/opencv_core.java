package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

/**
 * Stand-in for JavaCV's opencv_core (native OpenCV image types, not served; the app uses it only below
 * Android 5): an image is a plain pixel buffer of width x height x channels bytes.
 */
public class opencv_core {
	public static final int IPL_DEPTH_8U = 8;

	public static class IplImage {
		private final ByteBuffer buffer;

		private IplImage(int size) {
			buffer = ByteBuffer.allocateDirect(size);
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width * height * channels * (depth / 8));
		}

		public ByteBuffer getByteBuffer() {
			return buffer;
		}
	}
}
