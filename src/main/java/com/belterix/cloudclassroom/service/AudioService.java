/*
 * Plays one audio file at a time in response to start commands, using a single static MediaPlayer.
 * Each intent carries an operation code, a path and an item id, and onStartCommand dispatches to
 * play, stop, pause or resume. If the path differs from the previous one, a player that is still
 * playing is stopped first. Actions that go through are reported to the application object's audio
 * listener with a state code, the item id and the path: 1 playing, 2 stopped, 3 paused. When a
 * track finishes, the player is stopped and every showing dialog in the application's dialog map
 * is dismissed.
 */
package com.belterix.cloudclassroom.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.dialog.BaseDialog;
import com.belterix.cloudclassroom.utils.CToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AudioService extends Service{
	private String audioPath;
	private int audioOperation;
	private String itemId;
	
	//用于判断播放新的音频文件时是否停止已经播放的音频
	private static boolean isAudioChange;
	/**
	 * Static, so one player is shared by every instance of this service; it is null before the
	 * first play and after every stop.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Bound to the main looper so that toasts posted by sendErrorMessage run on the UI thread.
	 */
	private Handler handler;

	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}
	
	//调用唯一的startService() 方法，其中包含要执行的操作（播放、暂停、停止）
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Reset on each command, and set true below only when the incoming path differs from
			// the stored one.
			isAudioChange = false;
			Bundle bundle = intent.getExtras();
			audioOperation = bundle.getInt("key_audios_op");
			// Example: while a.mp3 plays, a play command for b.mp3 stops a.mp3 here, stores b.mp3,
			// and case 1 then plays it on a fresh player.
			if (!TextUtils.equals(audioPath, bundle.getString("key_audios_path"))) {
				if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
					stopAudio();
				}
				isAudioChange = true;
				audioPath = bundle.getString("key_audios_path");//拿到音频路径
			}
			itemId = bundle.getString("key_audios_item_id");
			// Operation codes are 1 play from the start, 2 stop and release, 3 pause and 4 resume;
			// any other value only updates the path and item id.
			switch (audioOperation) {
			case 1:
				playAudio();
				break;
			case 2:
				stopAudio();
				break;
			case 3:
				pauseAudio();
				break;
			case 4:
				continuToPlayAudio();
				break;
			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void initPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			// A playing or paused player still holds a source: every play needs a fresh player.
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
		}
		//音频播放完毕
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Releases the player and reports state 2, so listeners see a finished track the
				// same way as an explicit stop.
				stopAudio();
				dismissDialog();
			}
			
			private void dismissDialog() {
				Map<String, BaseDialog> mapDialogs = AppClassClient.getInstance().getMapDialogs();
				// Iterates a copy: dismiss removes the dialog from the map.
				for(Map.Entry<String, BaseDialog> itd : new HashMap<String, BaseDialog>(mapDialogs).entrySet()) {
					if ((itd.getValue() != null) && itd.getValue().isShowing()) {
						itd.getValue().dismiss();
						itd.getValue().doChangeAfterDismiss();
					}
				}
			}
		});
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void sendErrorMessage(final String errorMsg) {
		// 发送错误消息
		handler.post(new Runnable() {
			public void run() {
				CToast.showToast(
						AudioService.this.getApplicationContext(),
						errorMsg);
			}
		});
	}
	
	//音频播放
	private void playAudio() {
		// Starts from a new player each time, so play restarts the file from the beginning even
		// after a pause; operation 4 resumes instead.
		initPlayer();
		try {
			// State 1 is reported only after start returns. Any of the four caught failures
			// releases the player through stopAudio, which reports state 2 instead.
			playAudio(mediaPlayer, audioPath);
			((AppClassClient)AudioService.this.getApplication()).audioListenerExecute(1, itemId, audioPath);
		} catch (IllegalArgumentException e) {
			stopAudio();
			e.printStackTrace();
		} catch (SecurityException e) {
			stopAudio();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			stopAudio();
			e.printStackTrace();
		} catch (IOException e) {
			stopAudio();
			e.printStackTrace();
		}
	}
	
	/**
	 * prepare loads the source synchronously on the calling thread, and start needs a prepared
	 * player, so these three calls must stay in this order.
	 */
	public static void playAudio(MediaPlayer mediaPlayer, String audioPath)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		mediaPlayer.setDataSource(audioPath);
		mediaPlayer.prepare();
		mediaPlayer.start();
	}
	
	//音频停止
	private void stopAudio() {
		if ((mediaPlayer != null)) {
			try {
				// A failure to stop is swallowed so that the player is still released and the stop
				// is still reported.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			// Cleared so that pause and resume do nothing until the next play.
			mediaPlayer = null;
			((AppClassClient)AudioService.this.getApplication()).audioListenerExecute(2, itemId, audioPath);
		}
	}
	
	//音频暂停
	private void pauseAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			((AppClassClient)AudioService.this.getApplication()).audioListenerExecute(3, itemId, audioPath);
		}
	}
	
	//音频继续播放
	private void continuToPlayAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			((AppClassClient)AudioService.this.getApplication()).audioListenerExecute(1, itemId, audioPath);
		}
	}

}
