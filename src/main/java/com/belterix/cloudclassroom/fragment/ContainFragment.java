/*
 * Plays one course item handed over in the launching intent, either as a video in a custom video
 * view or as a page in an embedded web view, and reports play time to the server. onCreate reads
 * the item. Link and yoya types take the web path; yoya first fetches a play URL on a background
 * executor and gets the result back through MyHandler. Every other type takes the video path,
 * whose listeners drive the loading animation, the seek bar, the clock and the play buttons. The
 * resume position lives in the static playCache and is saved per resource id in activity
 * preferences on destroy, so the next open seeks back to it.
 */
package com.belterix.cloudclassroom.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.BaseActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.YoyaWeikePlayUrl;
import com.belterix.cloudclassroom.ui.CustomerVideoView;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.FileTypeFilter;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.WeakHandler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

public class ContainFragment extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ContainFragment";

	private MediaPlayer mediaPlayer ;
	private CustomerVideoView videoView;
	private TextView timeTextView, clockTextView, tvVideoName;
	private SeekBar skbProgress;
	private Button btnPlayer, btnMiniPlay;
	private ImageView videoFrame = null;

	private int currentPosition;
	/**
	 * Delay in milliseconds before the touch-revealed control bar hides itself.
	 */
	private static final int hideTime = 3000;
	private Timer timer;
	private TimerTask timerTask;
	private SimpleDateFormat dateFormat;
	/**
	 * Two-thread pool that only runs the clock task here; shutdownNow in onDestroy stops it.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private ScheduledFuture<?> clockFuture;
	private ImageView headerBack;
	private AnimationDrawable anim;
	private ImageView dialogLoading;
	// 加载动画显示标志
	private boolean backFlag = true; 

	private String url;
	/**
	 * Set by the error listener. Once true, onDestroy saves neither the resume position nor the
	 * play time, and completion keeps the mini play button hidden.
	 */
	private boolean playerError = false;
	/**
	 * Set when the user leaves with the back button or key, so notCanPlayer stays silent from then
	 * on.
	 */
	private boolean isBackTrigger = false;
	private RelativeLayout web_player_layout, video_player_layout,
			function_layout;
	private WebView web_player;

	private SharedPreferences preferences;
	private String resourceId;

	private String resourceName;

	private String resourceModuleId;
	
	/**
	 * Whole seconds watched. The seek bar poll updates it for video, and onDestroy recomputes it
	 * from webStart for web pages.
	 */
	private int seconds = 0 ;	

	/**
	 * Static resume position in milliseconds. onCreate loads it from preferences keyed by
	 * resourceId, pause stores into it, completion resets it to 0, and onDestroy writes it back.
	 */
	private static int playCache = 0 ;

	/**
	 * Per-open session id sent with every play-history save.
	 */
	private String uuid;

	/**
	 * Wall-clock milliseconds when the web page load began; it stays 0 on the video path.
	 */
	private long webStart ;

	private String suffix;

	private String linkUrl;

	private String moduleType;

	/**time hide function layout*/
	private static final int INVALIDATE_FUCTION_LAYOUT = 0;
	/**time update progressbar*/
	private static final int INVALIDATE_SEEKBAR = 1;
	
	/**time get yoya weike */
	private static final int GET_YOYA_PLAYURL_SUCCESS = 3;
	/**time get yoya weike */
	private static final int GET_YOYA_PLAYURL_FAILED = 4;
	
	/**
	 * Worker threads and timers reach the UI only by posting to this handler with the message
	 * codes above.
	 */
	private MyHandler mHandler = new MyHandler(this);
	public static class MyHandler extends WeakHandler<ContainFragment>{

		public MyHandler(ContainFragment owner) {
			super(owner);
		}
		
		@Override
		public void handleMessage(Message msg) { 
			ContainFragment activity = getOwner() ;
			switch (msg.what) {
			case INVALIDATE_SEEKBAR:
				activity.invalidateSeekbar() ;
				break;
				
			case INVALIDATE_FUCTION_LAYOUT:
				activity.invalidateFuctionLayout() ;
				break ;
				
			case GET_YOYA_PLAYURL_SUCCESS:
				YoyaWeikePlayUrl yoya = (YoyaWeikePlayUrl) msg.obj ;
				activity.onGetYoyaSuccess(yoya) ;
				break ;
				
			case GET_YOYA_PLAYURL_FAILED:
				activity.notCanPlayer();
				break ;
			}
			// Passes the message to the parent handler after the switch has dispatched it.
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 在屏幕（和播放区域）上点两下消失
	 */
	boolean functionLayoutFlag = true;
	
	
	/**
	 * Polls only while video plays, then re-posts itself, so the loop stops on its own once
	 * playback stops; onPrepared and the play button start it again. Example: position 125000 and
	 * duration 3600000 show "00:02:05 / 01:00:00" and set seconds to 125.
	 */
	private void invalidateSeekbar() {
		if(mediaPlayer!=null&&videoView.isPlaying()){
			currentPosition = videoView.getCurrentPosition();
			skbProgress.setProgress(currentPosition);
			int position = videoView.getCurrentPosition();
			int duration = videoView.getDuration();	
			timeTextView.setText(getTimeFormatValue(position)+" / "+getTimeFormatValue(duration));
			seconds = position / 1000 ;
			mHandler.sendEmptyMessage(INVALIDATE_SEEKBAR) ;
		}
	}

	/**
	 * Runs when the auto-hide timer fires. It drops both timer objects so the next touch builds
	 * new ones, and it resets the flag so that touch shows the bar again.
	 */
	private void invalidateFuctionLayout() {
		function_layout.setVisibility(View.GONE);
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		functionLayoutFlag = true;
	}

	/**
	 * Runs on the UI thread with the parsed yoya response. Success loads the returned URL in the
	 * web player; failure shows the server's message.
	 */
	private void onGetYoyaSuccess(YoyaWeikePlayUrl yoya) {
		if (yoya.isSuccess()) {
			preparedWebPlayer(yoya.getUrl()) ;
		}else {
			CToast.showException(ContainFragment.this, yoya.getMsg());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weike_player_layout);
		
		// Preferences private to this activity, keyed by resource id, holding resume positions.
		preferences = this.getPreferences(MODE_PRIVATE);
		// Registers this screen with the app client; onDestroy clears it.
		AppClassClient.getInstance().setmContainFragment(this);

		// Without extras, url, suffix and the ids stay null, and the video path then finishes on
		// the blank URL.
		Bundle b = getIntent().getExtras();
		if (null != b) {
			CourseElement element = (CourseElement) b.getSerializable("CourseElement");
			url = element.getPlayUrl() ;
			linkUrl = element.getSource() ;
			suffix = element.getType() ;
			resourceId = String.valueOf(element.getResourceId()) ;
			resourceName = element.getName() ;
			resourceModuleId = element.getId() + "" ;
			//上课老师记录微课使用次数
			moduleType = element.getModuleType() ;
			
			// Saved resume position for this resource, or 0 if there is none.
			playCache = preferences.getInt(resourceId, 0) ;
		}
		// Counts one use of this module on the server in the background; it runs even when the
		// extras are missing.
		statisWeikeTimes(this,resourceModuleId,moduleType);
		
		dateFormat = new SimpleDateFormat("HH:mm:ss");
		scheduledExecutorService = Executors.newScheduledThreadPool(2);
		uuid = StringUtil.getUUID() ;
		// Binds every view, so it must run before the views are touched below.
		init();
		
		tvVideoName.setText(resourceName);
		
		// A null suffix or any type other than link or yoya takes the video path.
		if (suffix != null&& (FileTypeFilter.FileType.LINK.check(suffix) || FileTypeFilter.FileType.YOYA.check(suffix))) {
			web_player_layout.setVisibility(View.VISIBLE);
			video_player_layout.setVisibility(View.GONE);
			
			if(FileTypeFilter.FileType.YOYA.check(suffix)){
				//loading yoya's weike url;
				requestYoyaUrl(resourceModuleId) ;
			}else{
				if (linkUrl != null) {
					preparedWebPlayer(linkUrl);
				} else {
					notCanPlayer();
				}
			}
			
		} else {
			web_player_layout.setVisibility(View.GONE);
			video_player_layout.setVisibility(View.VISIBLE);
			
			// A blank video URL shows a warning and closes the screen.
			if (StringUtils.isBlank(url)) {
				CToast.showWarning(AppClassClient.getInstance(), R.string.server_transacting);
				finish();
			} else {
				MediaController controller = new MediaController(this);
				videoView.setMediaController(controller);
				Uri uri = Uri.parse(url);		
				// 预装载
				videoView.setOnPreparedListener(new mOnPreparedListener());
				videoView.setOnCompletionListener(new mOnCompletionListener());
				videoView.setOnErrorListener(new mOnErrorListener());
				videoView.setOnInfoListener(new mOnInfoListener());
				// The non-null player returned here is what onClick and onPause use to tell that
				// video mode is active.
				mediaPlayer = videoView.setVideoURI(uri);
				videoView.setOnTouchListener(new mOnTouchListener());
				skbProgress.setOnSeekBarChangeListener(new mOnSeekBarChangeListener());
			}
		}
	}

	/**
	 * Sets up the web view with JavaScript, plugins, file access and a wide viewport, loads the
	 * URL, and marks the play start for time accounting.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void preparedWebPlayer(String url) {
		if(Build.VERSION.SDK_INT>=14){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		WebSettings setting = web_player.getSettings();
        setting.setJavaScriptEnabled(true); 
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAllowFileAccess(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
		setting.setPluginState(WebSettings.PluginState.ON);  
		web_player.setVisibility(View.VISIBLE);
 		web_player.setWebChromeClient(new WebChromeClient()) ;
 		
 		// Loading each navigated URL in the same view and returning true keeps link clicks inside
 		// this player.
 		web_player.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
 		web_player.loadUrl(url) ;
 		webStart = System.currentTimeMillis() ;
 		// A zero-second history entry records that playback began.
 		savePlayHistory(0) ;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!playerError){
			// Persists the resume position under the resource id unless playback failed.
			preferences.edit().putInt(resourceId, playCache).commit() ;
		}
		if(!playerError){
			if (webStart>0) {
				// On the web path, time watched is wall-clock time since the load. Example: a
				// start at 10:00:00.000 and a destroy at 10:05:30.500 give 330.
				seconds = (int) ((System.currentTimeMillis() - webStart) / 1000) ;
			}
			if (seconds>0) {
				savePlayHistory(seconds) ;
			}
		}
		// The player is released only after the last time is saved.
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// shutdownNow also cancels the pending clock updates.
		scheduledExecutorService.shutdownNow();
		AppClassClient.getInstance().setmContainFragment(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the cast notice whenever the app-wide cast flag is set.
		if(AppClassClient.IS_CAST_SCREEN) {
			this.findViewById(R.id.tv_cast_msg).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "【onPause()...】");
		if (null!=mediaPlayer) {
			// Stores the position before pausing so the play button can resume from it.
			playCache = videoView.getCurrentPosition() ;
			videoView.pause() ;
			btnPlayer.setBackgroundResource(R.drawable.btn_play);
		}
		// Also pauses the web player, whichever mode is active.
		webPlayerBack();
	}

	void init() {
		videoView = (CustomerVideoView) findViewById(R.id.videoView);
		headerBack = (ImageView) findViewById(R.id.btn_back);
		timeTextView = (TextView) findViewById(R.id.timeText);
		tvVideoName = (TextView) findViewById(R.id.tv_video_name);
		clockTextView = (TextView) findViewById(R.id.clockText);
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		btnPlayer = (Button) findViewById(R.id.btnPlayer);
		web_player_layout = (RelativeLayout) findViewById(R.id.web_player_layout);
		web_player = (WebView) findViewById(R.id.web_player);
		video_player_layout = (RelativeLayout) findViewById(R.id.video_player_layout);
		
		// Play button and seek bar stay disabled until onPrepared enables them.
		btnPlayer.setEnabled(false);
		skbProgress.setEnabled(false);
		btnMiniPlay = (Button) findViewById(R.id.btnMiniPlay);
		videoFrame = (ImageView) findViewById(R.id.videoFrame);
		dialogLoading = (ImageView) findViewById(R.id.iv_dialog_loading);
		function_layout = (RelativeLayout) findViewById(R.id.function_layout);
		initEvent();
		showLoading();
	}

	private void showLoading() {
		if (dialogLoading != null) {
			backFlag = true;
			dialogLoading.setVisibility(View.VISIBLE);
			anim = (AnimationDrawable) dialogLoading.getBackground();
			// Stop then start replays the frame animation from its first frame. backFlag marks the
			// spinner as showing, which the error listener checks.
			anim.stop();
			anim.start();
		}
	}

	private void hideLoding() {
		// Acts only while the spinner is on screen, and clears backFlag at that point.
		if(dialogLoading != null && dialogLoading.isShown()) {
			backFlag = false;
			dialogLoading.setVisibility(View.GONE);
		}
	}

	private void initEvent() {
		headerBack.setOnClickListener(this);
		btnPlayer.setOnClickListener(this);
		btnMiniPlay.setOnClickListener(this);
	}

	class mOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags seek. The poll's own setProgress calls arrive with fromUser false,
			// so they never seek back.
			if (fromUser) {
				videoView.seekTo(progress);
			}
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The spinner stays up until an info callback hides it.
			showLoading() ;
		}
		
	}
	
	class mOnErrorListener implements MediaPlayer.OnErrorListener{

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "【 Line:317 】【OnErrorListener()...】【what = " + what + "】【extra = " + extra + "】");
			// Only these two error cases, and only while the spinner is still showing, re-enable
			// the controls, show the cannot-play toast and hide the spinner.
			if (MEDIA_ERROR_UNKNOWN == what
					|| (MEDIA_ERROR_IO == what && (extra==0))) {	
				
				if (backFlag) {
					btnPlayer.setEnabled(true);
					skbProgress.setEnabled(true);
					notCanPlayer();
					hideLoding() ;
				}
			}
			videoFrame.setVisibility(View.GONE);
			btnMiniPlay.setVisibility(View.GONE) ; 
			// Every error hides the frame and mini button and blocks the saves in onDestroy.
			playerError = true ;
			// Returning false tells the player the error was not handled here.
			return false;
		}
	}
	
	
	class mOnCompletionListener implements MediaPlayer.OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "【 Line:295 】【OnCompletionListener()...】");
			// The frame and mini play button return so the video can be replayed.
			videoFrame.setVisibility(View.VISIBLE);
			// 预览MiniPlay
			if (!playerError) {
				btnMiniPlay.setVisibility(View.VISIBLE);
			}
			skbProgress.setProgress(0);
			// Resets the resume position so the next play starts from the beginning.
			playCache = 0 ;
			btnPlayer.setBackgroundResource(R.drawable.btn_play);
			// Zeroing seconds keeps onDestroy from saving this run again. The full duration is
			// reported instead, for example 95400 ms as 95.
			seconds = 0 ;
			savePlayHistory(mp.getDuration()/1000) ;
		}
	}
	
	/**
	 * Codes compared with the what argument in the error and info listeners.
	 */
	private final static int MEDIA_ERROR_UNKNOWN = 1 ; 
	private final static int MEDIA_ERROR_IO = -38 ; 
	private final static int MEDIA_INFO_VIDEO_RENDERING_START = 3 ; 
	private final static int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700 ; 
	private final static int MEDIA_INFO_BUFFERING_START = 701 ; 
	private final static int MEDIA_INFO_BUFFERING_END = 702 ; 
	private final static int MEDIA_INFO_ERROR_PAD = 260 ;

	class mOnInfoListener implements MediaPlayer.OnInfoListener{ 
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "【 Line:307 】【OnInfoListener()...】【what=】【" + what + "】" + "【extra=】【" + extra + "】");
			// The listed codes and any unlisted one hide the spinner, buffering start shows it,
			// and MEDIA_INFO_ERROR_PAD shows the cannot-play toast.
			switch (what) {
			case MEDIA_INFO_VIDEO_TRACK_LAGGING:
			case MEDIA_INFO_BUFFERING_END:
			case MEDIA_INFO_VIDEO_RENDERING_START:
			case 861:
				hideLoding() ;
				break;
			case MEDIA_INFO_ERROR_PAD:
				notCanPlayer() ;
				break;
			case MEDIA_INFO_BUFFERING_START:
				showLoading() ;
				break;
			default:
				hideLoding() ;
				break;
			}
			return false;
		}
	
	}
	
	class mOnPreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(final MediaPlayer mp) {
			Log.d(TAG, " 预装载，装载完时回调");
			// 隐藏loadiing
			hideLoding() ;
			btnPlayer.setBackgroundResource(R.drawable.btn_pause);
			
			btnPlayer.setEnabled(true);
			skbProgress.setEnabled(true);
			timeTextView.setVisibility(View.VISIBLE);
			// The maximum equals the duration in milliseconds, so the progress values are
			// positions that seekTo uses directly.
			skbProgress.setMax(mp.getDuration());
			
			mHandler.sendEmptyMessage(INVALIDATE_SEEKBAR) ;
			
			// Seeks to the saved position before starting, so playback resumes where it left off.
			mp.seekTo(playCache);
			btnMiniPlay.setVisibility(View.GONE);
			mp.start();
			// Cancelling the previous clock keeps a repeated prepare from stacking clock tasks.
			if (clockFuture != null) {
				clockFuture.cancel(false);
			}
			// First tick after 1 second, then every 10 seconds. Each tick posts to the handler so
			// the text view is updated on the UI thread.
			clockFuture = scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						public void run() {
							clockTextView.setText(dateFormat.format(new Date()));
						}
					});
				}
			}, 1000, 10 * 1000, TimeUnit.MILLISECONDS);
			savePlayHistory(0) ;
		}
	}

	/**
	 * Toggles the control bar. Showing it schedules an auto-hide after hideTime; hiding it early
	 * cancels that timer. Returning false lets the video view handle the touch as well.
	 */
	class mOnTouchListener implements View.OnTouchListener{ 
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (functionLayoutFlag) {
				function_layout.setVisibility(View.VISIBLE);
				// A cancelled TimerTask cannot be scheduled again, which is why both objects are
				// nulled whenever they are cancelled.
				if (timerTask == null) {
					timerTask = new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(INVALIDATE_FUCTION_LAYOUT) ;
						}
					};
				}
				if (timer == null) {
					timer = new Timer();
					timer.schedule(timerTask, hideTime);
				}
				functionLayoutFlag = false;
			} else {
				function_layout.setVisibility(View.GONE);
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				functionLayoutFlag = true;
			}
			return false;
		}
	
	}

	/**
	 * 设置播放监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both play buttons share one toggle. Pause stores the position; play seeks back to it,
		// starts playback and restarts the poll.
		case R.id.btnMiniPlay:
		case R.id.btnPlayer:
			videoFrame.setVisibility(View.GONE);
			if (mediaPlayer !=null) {
				if (videoView.isPlaying()) {
					videoView.pause();
					playCache = videoView.getCurrentPosition();
					btnPlayer.setBackgroundResource(R.drawable.btn_play);
					btnMiniPlay.setVisibility(View.VISIBLE);
				} else {
					btnPlayer.setBackgroundResource(R.drawable.btn_pause);
					btnMiniPlay.setVisibility(View.GONE);
					videoView.seekTo(playCache);
					videoView.start();
					mHandler.sendEmptyMessage(INVALIDATE_SEEKBAR) ;
				}
			}else {
				// With no player, meaning web mode or no video, the press only shows the
				// cannot-play toast.
				notCanPlayer() ;
			}
			break;
		case R.id.btn_back:
			// Set before finishing so later cannot-play calls show no toast.
			isBackTrigger = true ;
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 格式化时间数据显示
	 * 
	 * @param time
	 */
	private static String getTimeFormatValue(long time) {
		// Splits milliseconds into two-digit hours, minutes and seconds, with hours not wrapped.
		// Example: 3725000 gives "01:02:05".
		return MessageFormat.format("{0,number,00}:{1,number,00}:{2,number,00}",
				time / 1000 / 60 / 60,
				time / 1000 / 60 % 60,
				time / 1000 % 60);
	}

	private void notCanPlayer() {
		if (!isBackTrigger) {
			CToast.showToast(this, R.string.not_play);
		}
	}
	
	private void webPlayerBack() {
		// Calls WebView.onPause by reflection; any reflection failure is printed and ignored.
		try {
			Class.forName("android.webkit.WebView").getMethod("onPause")
					.invoke(web_player, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用户按下后退键时的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pauses both players and finishes, and the key is still passed on to the parent.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			isBackTrigger = true ;
			videoView.pause() ;
			webPlayerBack() ;
			finish() ;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 保存微课播放历史记录
	 * 
	 * @param sec 播放时间 (s)
	 */
	public void savePlayHistory(final int sec) {
		// Runs on the app's shared executor and skips the call when there is no module id. Parse,
		// HTTP and IO failures are printed and dropped.
		AppClassClient.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (StringUtil.isNotEmpty(resourceModuleId)) {					
					try {
						OperateData.saveVideoPlayHistory(AppClassClient.getInstance().getUserInfo().getUserId(), uuid, resourceModuleId, sec, ContainFragment.this);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Sends one usage count for this module and user on the shared executor, printing and dropping
	 * failures.
	 */
	private void statisWeikeTimes(final Context context ,final String id , final String moduleType) {
		AppClassClient.getInstance().getExecutor().execute(new Runnable(){

			@Override
			public void run() {
				String uid = AppClassClient.getInstance().getUserInfo().getUserId() ;
				try {
					OperateData.statisWeikeTimes(context, uid, id, moduleType);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void requestYoyaUrl(final String id) {
		// Fetches and parses the yoya play URL off the UI thread and hands it back through the
		// handler. Any exception, parse errors included, sends the failure code, which shows the
		// cannot-play toast.
		AppClassClient.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String data = OperateData.getYoyaPlayUrl(ContainFragment.this , id , AppClassClient.getInstance().getUserInfo().getUserId()) ;
					Gson gson = new Gson() ;
					YoyaWeikePlayUrl yoya = gson.fromJson(data, YoyaWeikePlayUrl.class) ;
					Message msg = new Message() ;
					msg.what = GET_YOYA_PLAYURL_SUCCESS ;
					msg.obj = yoya ;
					mHandler.sendMessage(msg);
				}catch (Exception e) {
					mHandler.sendEmptyMessage(GET_YOYA_PLAYURL_FAILED) ;
					e.printStackTrace();
				}
			}
		});
	}
	
}
