package com.belterix.cloudclassroom.utils;

/**
 * Encoder settings for VideoCapture's FFmpeg recording, by resolution level: 0 low, 1 medium, 2 high.
 * MP4 with H.264 video and AAC audio at 44100 Hz; the level sets the quality and the bit rates.
 */
public class RecorderParameters {
	/** FFmpeg codec ids. */
	private static final int CODEC_H264 = 28;
	private static final int CODEC_AAC = 86018;

	private int videoQuality;
	private int videoBitrate;
	private int audioBitrate;

	public static RecorderParameters getRecorderParameter(int resolution) {
		RecorderParameters parameters = new RecorderParameters();
		if (resolution >= 2) {
			parameters.videoQuality = 5;
			parameters.videoBitrate = 2000000;
			parameters.audioBitrate = 128000;
		} else if (resolution == 1) {
			parameters.videoQuality = 12;
			parameters.videoBitrate = 1000000;
			parameters.audioBitrate = 96000;
		} else {
			parameters.videoQuality = 20;
			parameters.videoBitrate = 500000;
			parameters.audioBitrate = 64000;
		}
		return parameters;
	}

	public String getVideoOutputFormat() {
		return "mp4";
	}

	public int getAudioSamplingRate() {
		return 44100;
	}

	public int getVideoFrameRate() {
		return 15;
	}

	public int getVideoCodec() {
		return CODEC_H264;
	}

	public int getAudioCodec() {
		return CODEC_AAC;
	}

	public int getVideoQuality() {
		return videoQuality;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	public int getAudioBitrate() {
		return audioBitrate;
	}
}
