package com.googlecode.javacv;

/**
 * Stand-in for JavaCV's FrameRecorder (the native video encoder, not served; the app uses it only below
 * Android 5): the recorder's error type.
 */
public abstract class FrameRecorder {

	public static class Exception extends java.lang.Exception {
		public Exception(String message) {
			super(message);
		}
	}
}
