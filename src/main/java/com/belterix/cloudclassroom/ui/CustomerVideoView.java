/*
 * Drives one MediaPlayer at a time on this SurfaceView. setVideoURI builds and prepares the
 * player, the surface callback attaches the display whenever a surface exists, and mPrepared gates
 * the playback calls until onPrepared fires. Listeners are stored so that a player built later
 * gets them as well, and setting a listener also updates the current player. An optional
 * MediaController controls playback through this view's MediaPlayerControl methods, and taps show
 * or hide it.
 */
package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Video surface that, unlike VideoView, hands its MediaPlayer to the caller (setVideoURI returns
 * it). The player is prepared asynchronously; the caller's listeners are called as set.
 */
public class CustomerVideoView extends SurfaceView implements MediaController.MediaPlayerControl {

	/**
	 * Owned by this view; setVideoURI releases it and builds a new one.
	 */
	private MediaPlayer mMediaPlayer;
	private MediaController mMediaController;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * False from the creation of a player until its onPrepared; start, pause and seek do nothing,
	 * and the queries return defaults, while it is false.
	 */
	private boolean mPrepared;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	public CustomerVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Kept so that setVideoURI can attach a player created after the surface exists.
				mSurfaceHolder = holder;
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Cleared so that a later player is not handed a destroyed surface.
				mSurfaceHolder = null;
			}
		});
	}

	/**
	 * Builds a new player for the uri and starts preparing it. A source that cannot be set is
	 * reported to the error listener.
	 */
	public MediaPlayer setVideoURI(Uri uri) {
		// The old player is released before a new one replaces it.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		// Reset before the new player is built, so control calls wait for that player's own
		// prepare.
		mPrepared = false;
		mMediaPlayer = new MediaPlayer();
		// The internal listener wraps the caller's: it sets mPrepared and enables the controller
		// before passing the event on.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mMediaController != null) {
					mMediaController.setEnabled(true);
				}
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
		// The stored listeners are set on the new player, so listeners set before setVideoURI
		// still apply.
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		mMediaPlayer.setOnErrorListener(mOnErrorListener);
		mMediaPlayer.setOnInfoListener(mOnInfoListener);
		// When no surface exists yet, the surface callback sets the display later.
		if (mSurfaceHolder != null) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
		}
		try {
			mMediaPlayer.setDataSource(getContext(), uri);
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
		// Attached again so that the controller reflects the new player's prepare state.
		attachMediaController();
		return mMediaPlayer;
	}

	public void setMediaController(MediaController controller) {
		if (mMediaController != null) {
			// The replaced controller is hidden so it does not stay on screen.
			mMediaController.hide();
		}
		mMediaController = controller;
		attachMediaController();
	}

	private void attachMediaController() {
		if (mMediaPlayer != null && mMediaController != null) {
			mMediaController.setMediaPlayer(this);
			// Anchors to the parent when there is one, so the controller is placed against the
			// surrounding view.
			View anchor = getParent() instanceof View ? (View) getParent() : this;
			mMediaController.setAnchorView(anchor);
			// Disabled until the player is prepared; onPrepared enables it.
			mMediaController.setEnabled(mPrepared);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mPrepared && mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		// Returning false leaves the down unconsumed, so this view gets no further events of the
		// gesture and the toggle runs only on the down.
		return false;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(l);
		}
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnErrorListener(l);
		}
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnInfoListener(l);
		}
	}

	@Override
	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
	}

	@Override
	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	@Override
	public int getDuration() {
		// -1 reports an unknown duration before preparation.
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		}
	}

	@Override
	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Buffering is not tracked, so the controller shows no buffered part.
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
	}
}
