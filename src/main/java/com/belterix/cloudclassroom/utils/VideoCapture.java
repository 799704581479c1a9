/*
 * Records video in two ways that share static state. start, pause, restart and stop drive a loop
 * that snapshots a SketchPadView into an FFmpeg recorder, with microphone audio written from a
 * second thread. start5, pause5, restart5 and stop5 use a MediaRecorder fed by a MediaProjection
 * virtual display. The volatile switcher (1 while recording) and isPaused flags are what the
 * capture threads poll, so stop() ends both loops without joining them. On the projection path,
 * pause5 and stop5 close the current MP4 segment and record its path; mergeVideo joins the listed
 * segments into one file and empties the list.
 */
package com.belterix.cloudclassroom.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.sketchpadview.SketchPadView;
import com.belterix.cloudclassroom.utils.screenshot.Mp4ParseUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoCapture {
	/**
	 * 1 while recording, 0 when stopped. Pausing leaves it at 1, which is how start5 tells a
	 * resume from a new recording.
	 */
	private static volatile int switcher = 0;
	private static volatile boolean isPaused = false;// 是否暂停

	private static int sampleAudioRateInHz = 44100;// 设置音频采样率，44100是目前的标准，但是某些设备仍然支持22050，16000，11025
	private static FFmpegFrameRecorder recorder;// 视频录制
	public static String filename = null;
	private static long mStartTime;// 音频录制开始时间

	/* audio data getting thread */
	private static AudioRecord audioRecord;// 音频获取源
	private static ByteBuffer[] bufferArray;// 缓存数组
    private final static long m15Minute=10000L;
    private final static int OVER15MINUTE=1;
    private static Exceed15MinuteWarning m15MinuteWarning;//15分钟警告
	/**
	 * Reused for every frame and sized once from the first scaled snapshot with four 8-bit
	 * channels, so later snapshots must keep that size to fit.
	 */
	private static opencv_core.IplImage yuvIplImage = null;// 保存的每帧图像

	private static int length = 1;// 需要开辟音频缓存区的数量
	private static VirtualDisplay virtualDisplay;
	@SuppressLint("NewApi")
	private static MediaProjection mediaProjection;
	@SuppressLint("NewApi")
	private static MediaRecorder mediaRecorder;
	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * loads this class. An OVER15MINUTE message calls the warning listener, which must have been
	 * set by then.
	 */
	private final static Handler mHandler=new Handler(){

      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);
          switch (msg.what) {
          case OVER15MINUTE:
              m15MinuteWarning.exceed15Minute();
              break;
          default:
              break;
          }
      }
  };
	/**
	 *@Title: start视频录制开始
	 *@return void 
	 */
	public static void start(final SketchPadView captureView) {
		// Set before the worker thread starts, so isStarted() is true as soon as start returns.
		switcher = 1;

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String filePath = DirManager.buildVideoRecordPath();
					
					// The name goes into the static field and ends in .temp while frames are
					// written; it is renamed to .mp4 after the loop.
					filename = captureView.getContext().getString(R.string.blackboard_recorder)
                            + Encry.getCurrentTimeStamp("yyyy-MM-dd-HH-mm-ss")
                            + ".temp";

					captureView.setDrawingCacheEnabled(false);
					Bitmap bitmapTemp = captureView.getCanvasSnapshot();
					// With no first snapshot, no recorder is created and the thread simply ends.
					if (bitmapTemp != null) {
						// e.g. a 1440-pixel-high canvas is scaled, while a height of exactly 1080
						// is not, because the test is strict.
						boolean isMoreThan1080 = bitmapTemp.getHeight() > 1080 ? true : false;// 判断分辨率是否大于1080,大于则进行缩放操作
						Bitmap testBitmap = adaptive(isMoreThan1080, bitmapTemp);// 计算缩放比缩放
						// The last argument is the audio channel count, 1, which matches the mono
						// AudioRecord in startAudio; the video size is fixed here by the first
						// scaled snapshot.
						recorder = new FFmpegFrameRecorder(filePath + filename,
								testBitmap.getWidth(), testBitmap.getHeight(), 1);
						// 视频录制设置
						RecorderParameters recorderParameters = RecorderParameters.getRecorderParameter(2);
						recorder.setFormat(recorderParameters.getVideoOutputFormat());
						recorder.setSampleRate(recorderParameters.getAudioSamplingRate());
						recorder.setFrameRate(recorderParameters.getVideoFrameRate());
						recorder.setVideoCodec(recorderParameters.getVideoCodec());
						recorder.setVideoQuality(recorderParameters.getVideoQuality());
						recorder.setAudioQuality(recorderParameters.getVideoQuality());
						recorder.setAudioCodec(recorderParameters.getAudioCodec());
						recorder.setVideoBitrate(recorderParameters.getVideoBitrate());
						recorder.setAudioBitrate(recorderParameters.getAudioBitrate());

						Thread mAudioThread = new Thread(new Runnable() {

							@Override
							public void run() {
								startAudio();
							}
						});

						// The recorder is started before the audio thread so recordAudio writes
						// only into a started recorder.
						recorder.start();

						mAudioThread.start();

						captureView.setDrawingCacheEnabled(false);// 防止内存溢出，每次录制把原来的图像销毁掉
						yuvIplImage = opencv_core.IplImage.create(
								testBitmap.getWidth(), testBitmap.getHeight(),
								opencv_core.IPL_DEPTH_8U, 4);
						// Runs until stop() or an error sets switcher to 0; while paused, no
						// frames are captured but the loop keeps running.
						while (switcher != 0) {
							if (!isPaused) {
								Log.d("capture_debug", "正在录制");
								Bitmap bm = adaptive(isMoreThan1080,
										captureView.getCanvasSnapshot());
								if (bm != null && !bm.isRecycled()) {
									ByteBuffer buffer = yuvIplImage
											.getByteBuffer();
									
									// Pixels are copied only when the image buffer has room for
									// the whole bitmap; a frame that would not fit is skipped and
									// is not recycled.
									if(isBitmapCopyPixels(bm, buffer)){
									    bm.copyPixelsToBuffer(buffer);
									
    									// 为了让视频和音频时间一致 每次延迟
    									long currentTimeMillis = System.currentTimeMillis();
    									long timestamp = recorder.getTimestamp();
    									long currentTimestamp = (currentTimeMillis - mStartTime) * 1000;
    									// The frame is stamped with the recorder's own current
    									// timestamp, not the wall-clock offset from mStartTime.
    									currentTimestamp = timestamp; // 根据音频同步
    									recorder.setTimestamp(currentTimestamp);
    									recorder.record(yuvIplImage);
    									// Each snapshot is recycled once encoded, so frame bitmaps
    									// do not pile up during a long recording.
    									bm.recycle();
    									captureView.setDrawingCacheEnabled(false);

									}

								}
							}
						}
						// e.g. name.temp becomes name.mp4; replace swaps each occurrence of "temp"
						// in the name.
						FileUtils.renameFile(filePath + filename,filePath+filename.replace("temp", "mp4"));

						// Uses the same class lock as the static synchronized recordAudio, so the
						// audio thread cannot write while the recorder is being stopped and
						// nulled.
						synchronized (VideoCapture.class) {
							recorder.stop();
							recorder.release();
							recorder = null;
						}
					}
				} catch (FrameRecorder.Exception e) {
					// A recorder error also sets switcher to 0, which ends the audio loop; the
					// recorder is released under the shared lock.
					switcher = 0;
					e.printStackTrace();
					synchronized (VideoCapture.class) {
						if (recorder != null) {
							try {
								recorder.release();
							} catch (FrameRecorder.Exception e1) {
								e1.printStackTrace();
							}
							recorder = null;
						}
					}
				}
			}
		}).start();

	}

	/* 音频录制 */
	private static void startAudio() {
		// Urgent audio priority helps the thread keep up with microphone reads.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		int bufferSize = AudioRecord.getMinBufferSize(sampleAudioRateInHz,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				sampleAudioRateInHz,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);

		short[] audioData = new short[bufferSize];
		bufferArray =new ByteBuffer[length] ;
		// 开辟音频缓冲数组
		for (int i = 0; i < length; i++) {
			bufferArray[i] = ByteBuffer.allocateDirect(bufferSize);
		}

		audioRecord.startRecording();

		// 音频录制开始时间
		mStartTime = System.currentTimeMillis();
		while (switcher != 0) {
			if (!isPaused) {
				// 每次使用时要清理掉上次存放的缓存
				bufferArray[0].clear();
				int bufferReadResult = audioRecord.read(audioData, 0,
						bufferSize);

				// Only positive counts are written; zero and the negative error codes that
				// AudioRecord.read returns are dropped.
				if (bufferReadResult > 0) {
					ShortBuffer shortBuffer = ShortBuffer.wrap(audioData, 0,
							bufferReadResult);
					recordAudio(shortBuffer);
				}
			}
		}
		// The microphone is released only after the loop exits, that is, once switcher is 0.
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}

	}
    /***
     * 设置录制15分钟警告监听
     * @param listener
     */
    public static void  setExceed15MinuteWarningListener(Exceed15MinuteWarning listener){
    	m15MinuteWarning=listener;
    }
	/**
	 * Static synchronized, so it locks the class monitor; a null recorder, once stopped or failed,
	 * just drops the samples.
	 */
	private static synchronized void recordAudio(ShortBuffer shortBuffer) {
		if (recorder != null) {
			try {
				if (recorder != null && recorder.isInterleaved()) {
					recorder.record(shortBuffer);
				}
			} catch (FrameRecorder.Exception e) {
				e.printStackTrace();
			}
		}
	}
    @SuppressLint("NewApi") 
    public static void start5(Activity activity,MediaProjection mMediaProjection){
        // A null projection does nothing, and no state changes.
        if(mMediaProjection!=null){
        	// A new recording (not a resume after pause5) drops the segments of a discarded one.
        	if (switcher == 0) {
        		recordFileNames.clear();
        	}
        	switcher = 1;
        	mediaProjection=mMediaProjection;
        	mediaRecorder=new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // Output is MPEG-4 with H.264 video at screen size and 30 fps and AMR-NB microphone
            // audio.
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            int width = ScreenParams.getScreenWidth(activity);
            int height = ScreenParams.getScreenHeight(activity);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoFrameRate(30);
    		String filePath = DirManager.buildVideoRecordPath();
    		
    		// The name has one-second resolution, so a segment started in the same second as a
    		// listed one gets a numbered suffix.
    		String baseName=activity.getString(R.string.blackboard_recorder) + Encry.getCurrentTimeStamp("yyyy-MM-dd-HH-mm-ss");
    		filename=baseName+".mp4";
    		// e.g. if name.mp4 is listed, the segment becomes name-1.mp4; if that is listed too,
    		// name-2.mp4.
    		for (int i = 1; recordFileNames.contains(filePath + filename); i++) {
    			filename=baseName+"-"+i+".mp4";
    		}
            mediaRecorder.setOutputFile(filePath + filename); 
            try {
    			// If prepare fails, the recorder is released and the method returns, leaving
    			// switcher at 1 and the projection stored.
    			mediaRecorder.prepare();
    		} catch (Exception e) {
    			e.printStackTrace();
    			mediaRecorder.release();
    			mediaRecorder = null;
    			return;
    		}
            int dpi = ScreenParams.getDimension(activity);
            // Android 14 refuses capture until a callback is registered.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
            }, null);
            // The virtual display mirrors the screen onto the recorder's input surface, which
            // MediaRecorder provides only after prepare, so this has to follow prepare and come
            // before start.
            virtualDisplay = mediaProjection.createVirtualDisplay("VideoCapture", width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start(); 
        }
    }

    /** Stops the recorder of stop5 and pause5 and releases it, also when stop throws. */
    @SuppressLint("NewApi") 
    private static void releaseMediaRecorder() {
        if (mediaRecorder != null) {
        	try {
        		// Any exception from stop still reaches the caller after the finally block has
        		// released the recorder.
        		mediaRecorder.stop(); 
        	} finally {
        		mediaRecorder.reset();
        		mediaRecorder.release();
        		mediaRecorder = null;
        	}
        }
    }

    @SuppressLint("NewApi") 
    public static void stop5(Activity activity ){
    	Log.d("capture_debug", "停止");
        // Clears both flags, then tears down in order: recorder, virtual display, projection. The
        // file is then scanned and its path added once, because pause5 may already have listed it.
        switcher = 0;
        isPaused = false;
        releaseMediaRecorder();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        UIhelper.scanPhoto(activity, DirManager.buildVideoRecordPath() +filename);
        if(!recordFileNames.contains(DirManager.buildVideoRecordPath() +filename)){
        	recordFileNames.add(DirManager.buildVideoRecordPath() +filename);
        }
    }
    /**
     * Segment paths in recording order, shared by all callers; start5 empties it on a fresh start
     * and mergeVideo empties it after merging.
     */
    private static List<String> recordFileNames=new ArrayList<>();
    public static void mergeVideo(Activity activity,String newName){
       	try {
			// The listed segments are appended into newName; the list is cleared afterwards even
			// when the merge throws.
			Mp4ParseUtil.appendMp4List(recordFileNames, newName);

            Log.e("capture_debug", "合并追加完成");
		} catch (IOException e) {
			e.printStackTrace();
            Log.e("capture_debug", "异常");
		}
        recordFileNames.clear();
    }
    @SuppressLint("NewApi") 
    public static void pause5(Activity activity){
        // Closes the segment but leaves switcher at 1; resuming means calling start5 again, which
        // then keeps the list.
        isPaused = true;
        releaseMediaRecorder();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        UIhelper.scanPhoto(activity, DirManager.buildVideoRecordPath() +filename);
        // Added without a duplicate check, unlike stop5.
        recordFileNames.add(DirManager.buildVideoRecordPath() +filename);
    }
	/**
	 * 录制停止
	 */
	public static void stop() {
		Log.d("capture_debug", "停止");
		// Only flips the flags; each capture thread notices on its next pass, and the frame thread
		// stops and releases the recorder itself.
		switcher = 0;
		isPaused = false;

	}

	/**
	 * 录制暂停
	 */
	public static void pause() {
		// Only a started recording can be paused; when stopped, the call does nothing.
		if (switcher == 1) {
			Log.d("capture_debug", "暂停");
			isPaused = true;

		}

	}

	/**
	 * 重新开始
	 */
	public static void restart() {
		if (switcher == 1) {
			Log.d("capture_debug", "再次录制");
			isPaused = false;

		}

	}
	 /**
     * 重新开始
     */
    public static void restart5() {
    	// Only clears the flag; on the projection path, recording resumes only when start5 is
    	// called again.
    	isPaused = false;

    }
    
	/**
	 * 录制是否已经开始。
	 * 
	 * @return true:录制已开始。false:未开始录制。
	 */
	public static boolean isStarted() {
		if (switcher == 1)
			return true;
		return false;
	}

	/**
	 * 录制是否已暂停
	 * 
	 * @return true:暂停录制。false:未暂停(表示录制过程中或没开始录制)
	 */
	public static boolean isPaused() {
		return isPaused;
	}

	/***
	 * 适应屏幕
	 * 
	 * @param isMoreThan1080
	 * @return
	 */
	private static Bitmap adaptive(boolean isMoreThan1080, Bitmap bmp) {
		// Scales both axes by one factor derived from 1080 and the height, keeping the aspect
		// ratio; a null bitmap is returned as is.
		if (!isMoreThan1080) {
			return bmp;
		} else {
			if (null != bmp) {
				Matrix matrix = new Matrix();
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				// 设置缩放比例
				float scal = StringUtil.conversionPointSeven(1080, height);
				matrix.postScale(scal, scal);
				// 产生缩放后的Bitmap对象
				Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, width,
						height, matrix, true);
				return resizeBitmap;
			}

		}
		return bmp;
	}

	/**
	 * Converts the remaining buffer elements to bytes by shifting by the log2 of the element size,
	 * e.g. an IntBuffer with 1000 remaining gives 4000 bytes, and requires that to be at least
	 * getByteCount(). Other buffer types give false.
	 */
	private static boolean isBitmapCopyPixels(Bitmap bmp,Buffer dst){
	    boolean isCanCopy = false;
	    int remaining = dst.remaining();
        int log2ElementSize;
        if (dst instanceof ByteBuffer) {
            log2ElementSize = 0;
        } else if (dst instanceof ShortBuffer) {
            log2ElementSize = 1;
        } else if (dst instanceof IntBuffer) {
            log2ElementSize = 2;
        } else {
            return isCanCopy;
        }
        if(((long) remaining << log2ElementSize) >= bmp.getByteCount()){
            isCanCopy = true;
        }
        return isCanCopy;
	}
	public static interface Exceed15MinuteWarning{
	    void exceed15Minute();
	}
}
