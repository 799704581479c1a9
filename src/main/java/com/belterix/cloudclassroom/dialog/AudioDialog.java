/*
 * Shows a small dialog that starts playing one audio file as soon as it is built, with play/pause
 * and close buttons and a seek bar counted in seconds. A background thread polls the MediaPlayer
 * position every 50 ms and posts it through updateHandler, which moves the seek bar. The shared
 * flags isPlay and isChanging end that loop or skip its updates. Dismissing stops and releases the
 * player; reaching the end stops and re-prepares it so play restarts from the beginning.
 */
package com.belterix.cloudclassroom.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.belterix.cloudclassroom.R;

import java.io.IOException;

public class AudioDialog extends BaseDialog
{
	private Button play;
	private Button stop;
	private SeekBar sb;
	private MediaPlayer mp;
	private boolean isChanging = false;
	private boolean isPlay = true;
	private float length;
	private Activity activity;
	
	public AudioDialog(Context context, int theme, String file)
	{
		super(context, theme);
		setContentView(R.layout.audio_layout);
		// The context must be an Activity or this cast throws ClassCastException; init reads
		// activity, and the player it creates must exist before playAudio runs.
		activity = (Activity) context;
		init();
		initViews();
		setListeners();
		playAudio(file);
	}
	
	/**
	 * 初始化窗体和媒体播放器
	 */
	private void init()
	{
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		float density = activity.getResources().getDisplayMetrics().density * 1.0f;
		// Sizes are in dp: on a density 2.0 screen the window becomes 1200 by 250 pixels.
		lp.width = (int)(600 * density);
		lp.height = (int)(125 * density);
		w.setAttributes(lp);
		
		initMediaPlayer();
	}
	
	private void initViews()
	{
		sb = (SeekBar) findViewById(R.id.seekbar);
		play = (Button) findViewById(R.id.play);
		stop = (Button) findViewById(R.id.stop);
	}
	
	private void setListeners()
	{
		setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Clearing isPlay lets the progress thread leave its loop; if the player is released
				// while the thread is mid-iteration, the thread ends on the resulting exception.
				isPlay = false;
				if (mp != null)
				{
					if (mp.isPlaying())
					{
						mp.stop();
					}
					mp.release();
				}
			}
		});
		play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mp.isPlaying())
				{
					mp.pause();
					play.setText("播放");
				}
				else
				{
					// Resuming starts a new polling thread, since the previous one left its loop
					// once playback paused.
					mp.start();
					play.setText("暂停");
					isPlay = true;
					updateProgress();
				}
			}
		});
		stop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Seek bar units are seconds, so a drop at 42 seeks to 42000 ms.
				mp.seekTo(seekBar.getProgress() * 1000);
				isChanging = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				isChanging = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}
		});
	}
	
	/**
	 * 更新播放进度线程
	 */
	private void updateProgress()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
				while (isPlay && mp.isPlaying())
				{
					if (!isChanging)
					{
						// Milliseconds are truncated to whole seconds, e.g. 65400 becomes 65, and
						// sent as the message's what field.
						int progress = mp.getCurrentPosition() / 1000;
						updateHandler.sendEmptyMessage(progress);
						try
						{
							sleep(50L);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				}
				catch (IllegalStateException e)
				{
					// The player was released on dismiss.
				}
			}
		}.start();
	}
	
	/**
	 * Created during field initialization with no Looper argument, so handleMessage runs on the
	 * thread that builds the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			sb.setProgress(msg.what);
		}
	};
	
	private void initMediaPlayer()
	{
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				stop();
			}
		});
	}
	
	private void stop()
	{
		isPlay = false;
		mp.stop();
		try
		{
			// A stopped MediaPlayer must be prepared again before start can be called, which keeps
			// the play button working after the track ends.
			mp.prepare();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		sb.setProgress(0);
	}
	
	/**
	 * 播放录音
	 * 
	 * @param path
	 */
	private void playAudio(String path)
	{
		try
		{
			mp.reset();
			mp.setDataSource(path);
			mp.prepare();
			// Duration is in milliseconds; 185000 gives a seek bar maximum of 185.
			length = mp.getDuration();
			sb.setMax((int) (length / 1000));
			mp.start();
			// isPlay must be true before the thread starts or its loop ends at once.
			isPlay = true;
			updateProgress();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
