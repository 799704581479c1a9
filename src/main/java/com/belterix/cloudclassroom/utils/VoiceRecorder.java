/*
 * Drives a MediaRecorder that records the microphone as AMR-NB at 8000 Hz. buildMediaRecorder
 * configures it for a path, startRecording prepares and starts it, and stopRecording stops and
 * releases it and computes the length in seconds. The begin time and duration are static, so all
 * instances and the static methods share them, and the most recent stop decides what
 * getRecordDuration returns.
 */
package com.belterix.cloudclassroom.utils;

import android.media.MediaRecorder;

import java.io.IOException;

public class VoiceRecorder {
	public static final String TAG = "FoxUI-VoiceRecorder";
	public static final int AUDIO_EFFECTIVE_LENGTH = 1; // 有效录音被认为是连续1秒, 一旦录音有效则发送
	public static final int ARM_AUDIO_QUENTITY_LOW = 8000; // 麦录进来的音量下限
	private MediaRecorder mediaRecorder;
	private RecordThread recordThread;
	private boolean isRecording = false;
	private int counter = 0;
	/**
	 * Static, so it is shared by every instance rather than kept per recorder.
	 */
	private static int recordDuration = 0;
	

	public VoiceRecorder(MediaRecorder mediaRecorder) {
		this.mediaRecorder = mediaRecorder;
		isRecording = true;
	}

	public void startRecording() throws IllegalStateException, IOException,
			RuntimeException {
		isRecording = true;
		startRecording(mediaRecorder);
	}

	public void stopRecording() throws IllegalStateException {
		isRecording = false;
		stopRecording(mediaRecorder);
	}

	public int getRecordDuration() {
		return recordDuration;
	}

	private static long recordBegin;
	private static long recordEnd = 0;

	public static void startRecording(MediaRecorder mediaRecorder)
			throws IllegalStateException, IOException, RuntimeException {
		mediaRecorder.prepare();
		mediaRecorder.start();
		recordDuration = 0;
		recordBegin = System.currentTimeMillis();
	}

	public static void stopRecording(MediaRecorder mediaRecorder)
			throws IllegalStateException {
		recordEnd = System.currentTimeMillis();
		// Rounds up to whole seconds, e.g. 2300 ms gives 3, 2000 ms gives 2 and 0 ms gives 0.
		recordDuration = (int) Math
				.ceil(((recordEnd - recordBegin) / 1000.0));
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} finally {
				// Released even if stop throws; the exception still reaches the caller afterwards.
				mediaRecorder.release();
			}
		}
	}

	public static MediaRecorder buildMediaRecorder(String audioPath)
			throws Exception {
		MediaRecorder mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		// MediaRecorder needs the audio source set before the output format, and the encoder after
		// it.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setAudioSamplingRate(8000);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(audioPath);
		return mediaRecorder;
	}

	final class RecordThread extends Thread {

		@Override
		public void run() {
			// Counts ticks of 256 ms and adds one to recordDuration on every fifth tick, i.e. once
			// per 1280 ms, until recording ends or the recorder is null.
			while (isRecording && mediaRecorder != null) {
				if (counter < 4) {
					counter++;
				} else {
					counter = 0;
					recordDuration++;
				}
				try {
					Thread.sleep(256);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
