package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core;

import java.nio.Buffer;

/**
 * Stand-in for JavaCV's FFmpegFrameRecorder (the native FFmpeg video encoder, not served; the app uses it
 * only below Android 5, where MediaProjection is missing). There is no native encoder here: start() fails
 * with FrameRecorder.Exception and nothing is recorded.
 */
public class FFmpegFrameRecorder extends FrameRecorder {
	private final String filename;
	private long timestamp;

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		this.filename = filename;
	}

	public void setFormat(String format) {
	}

	public void setSampleRate(int sampleRate) {
	}

	public void setFrameRate(double frameRate) {
	}

	public void setVideoCodec(int videoCodec) {
	}

	public void setVideoQuality(double videoQuality) {
	}

	public void setAudioQuality(double audioQuality) {
	}

	public void setAudioCodec(int audioCodec) {
	}

	public void setVideoBitrate(int videoBitrate) {
	}

	public void setAudioBitrate(int audioBitrate) {
	}

	public void start() throws Exception {
		throw new Exception("no native FFmpeg encoder on this host: " + filename + " not recorded");
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isInterleaved() {
		return false;
	}

	public boolean record(opencv_core.IplImage image) throws Exception {
		return false;
	}

	public boolean record(Buffer... samples) throws Exception {
		return false;
	}

	public void stop() throws Exception {
	}

	public void release() throws Exception {
	}
}
