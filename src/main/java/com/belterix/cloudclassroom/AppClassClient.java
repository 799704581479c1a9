/*
 * Application subclass that keeps process-wide state and starts shared services when the process
 * launches. onCreate sets the static instance, applies the locale rule, and sets up statistics,
 * the crash handler, the image loader and the document viewer's settings, cache and log. It then
 * stores a hashed device identifier. Other code reaches the login flag, user info, award counters,
 * course list, open dialogs and popups, download records and pending jump data through
 * getInstance(). Audio actions go either to registered listeners or, as intent extras, to
 * AudioService.
 */
package com.belterix.cloudclassroom;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.belterix.castscreen.entity.DeviceDisplay;
import com.belterix.cloudclassroom.data.Course;
import com.belterix.cloudclassroom.data.PendingJumpInfo;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.dialog.BaseDialog;
import com.belterix.cloudclassroom.fragment.ContainFragment;
import com.belterix.cloudclassroom.interfaces.AudioPlayActionListener;
import com.belterix.cloudclassroom.mqtt.MqttHelper;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;
import com.belterix.cloudclassroom.service.AudioService;
import com.belterix.cloudclassroom.system.ExecutorProxy;
import com.belterix.cloudclassroom.utils.CrashHandler;
import com.belterix.cloudclassroom.utils.LoadImageConfig;
import com.belterix.cloudclassroom.utils.MD5;
import com.belterix.cloudclassroom.utils.ScreenListener;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.download.AttachAnnexDownlad;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ebookdroid.core.cache.CacheManager;
import org.ebookdroid.core.log.LogContext;
import org.ebookdroid.core.settings.SettingsManager;

public class AppClassClient extends Application {

	/**
	 * Assigned in onCreate, so getInstance() returns null until the Application has been created.
	 */
	private static AppClassClient instance;
	public static boolean IS_SERVER_VERSION = false;
	public static boolean IS_CAST_SCREEN = false;
	
	/**
	 * Built once by getUserAgent and reused on later calls.
	 */
	private static String userAgent;
	private static ExecutorService executorService;
	private ExecutorProxy executor;
	/**
	 * Static, so setUserInfo on any instance writes this one shared value.
	 */
	private static StudentInfo userInfo;
	private List<Course> courseList;
	//待处理的跳转信息
	private PendingJumpInfo pendingJumpInfo ;  

	
	//投屏相关变量
	public static MqttHelper mqttHelper;
	public List<DeviceDisplay> castDevices = new ArrayList<DeviceDisplay>();	//保存当前可用区域内连接的投屏设备
	public boolean isFreeUser = false;
	

	//设备唯一标识
	public String ANDROID_ID;
	
	//积分相关
	private int todayAward;
	private int totalAward;
	
	
	//用户登陆状态
	private boolean isLogin;
	
	/**以下各交互的数据改变,调用对应的监听器*/
	private List<AudioPlayActionListener> audioListenners = new ArrayList<AudioPlayActionListener>(0);

	//屏幕加锁/解锁状态
	private ScreenListener.ScreenStatus screenStatus = ScreenListener.ScreenStatus.SCREEN_ON;
	//获取当前运行activity
	public BaseActivity currActivity;
	
	private ContainFragment mContainFragment;
	
	/**存储显示的PopupWindow*/
	private Map<String, BasePopupWindow> mapPopupWindow = new HashMap<String, BasePopupWindow>();
	
	/**存储显示的Dialog,所有的显示到此展示，然后退出销毁*/
	private Map<String, BaseDialog> mapDialogs = new HashMap<String, BaseDialog>();
	
	//文件下载相关
	public Map<Long, AttachAnnexDownlad> mapAnnexDownlad = new HashMap<Long, AttachAnnexDownlad>();
	/**
	 * Ids of resources being loaded. Being a List, it can hold the same id more than once.
	 */
	private List<Long> records = new ArrayList<Long>();
	
	public static AppClassClient getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance() is non-null for the rest of onCreate and for everything
		// that runs after it.
		instance = this;
		//移动统计初始化
		StatService.setContext(this);
		
		StatService.registerActivityLifecycleCallbacks(this);
		
		//配置资源
		initResConfig();
		
		//初使化自定义的错误处理
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.start();
		
		//图片加载器初使化
		ImageLoader.getInstance().init(new LoadImageConfig().getConfig(this));
		
		//设置初使化
		SettingsManager.init(this);
		
		//缓存初始化
		CacheManager.init(this);
		
		//文档浏览器日志初始化
		LogContext.init(this);
		
		//获取设备唯一标识
		ANDROID_ID = getDeviceIdentifyId();
	}
	
	private void initResConfig() {
		Configuration conf = getResources().getConfiguration();
		// Keeps English or Chinese and forces English otherwise; for example "fr" becomes "en",
		// while "zh" stays as it is.
		if(!Locale.ENGLISH.getLanguage().equals(conf.locale.getLanguage()) && !Locale.CHINESE.getLanguage().equals(conf.locale.getLanguage())) {
			conf.locale = Locale.ENGLISH;
        }
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Writes the changed locale back into this Application's Resources so that later string
		// lookups use it.
		getResources().updateConfiguration(conf, dm);
	}
	
	public List<Course> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<Course> courseList) {
		this.courseList = courseList;
	}
	
	public int getTodayAward() {
		return todayAward;
	}

	public void setTodayAward(int todayAward) {
		this.todayAward = todayAward;
	}

	public int getTotalAward() {
		return totalAward;
	}

	public void setTotalAward(int totalAward) {
		this.totalAward = totalAward;
	}
	
	/**
	 * Both counters rise together, so a point earned today also counts toward the total.
	 */
	public void addTodayAward() {
		this.todayAward ++;
		this.totalAward ++;
	}
	
	//清除用户所有缓存数据
	public void clearUserCacheData() {
		// Resets only the award counters; the login flag, user info and course list are left as
		// they are.
		todayAward = 0;
		totalAward = 0;
	}
	
	/**
	 * True when either counter is non-zero, including negative values set through the setters.
	 */
	public boolean isUserHasAward() {
		return todayAward != 0 || totalAward != 0;
	}
	
	//用户登陆状态
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public StudentInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(StudentInfo userInfo) {
		AppClassClient.userInfo = userInfo;
	}
	
	public ExecutorProxy getExecutor(){
		// Created on the first call and then reused.
		if(executor == null){
			executor = new ExecutorProxy();
		}
		return executor;
	}
	
	/**
	 * *************************************************数据监听器相关 start ****************************************************
	 * */
	
	/**
	 * 添加音频播放监听器
	 * */
	public void addAudioListenner(AudioPlayActionListener audioListenner) {
		if(audioListenners == null) {
			audioListenners = new ArrayList<AudioPlayActionListener>(0);
		}
		// Uses equals() to skip a listener that is already registered, so each listener is called
		// once per event.
		if(!audioListenners.contains(audioListenner)) {
			audioListenners.add(audioListenner);
		}
	}

	public List<AudioPlayActionListener> getAudioListenners() {
		if(audioListenners == null) {
			audioListenners = new ArrayList<AudioPlayActionListener>(0);
		}
		return audioListenners;
	}
	
	public void audioListenerExecute(int op, String itemId, String path) {
		// Calls the listeners in the order they were registered, passing each the same op, id and
		// path.
		for(AudioPlayActionListener listenner: getAudioListenners()) {
			listenner.onPlayActionListenner(op, itemId, path);
		}
	}
	
	/**
	 * *************************************************数据监听器相关 end ****************************************************
	 * */
	
	
	public void startAudioService(int op, String id, String path){
		Intent intent = new Intent(this, AudioService.class);
		Bundle bundle = new Bundle();
		// These keys carry op, id and path to AudioService in the intent extras.
		bundle.putInt("key_audios_op", op);
		bundle.putString("key_audios_item_id", id);
		bundle.putString("key_audios_path", path);
		intent.putExtras(bundle);
		this.startService(intent);
	}
	
	public void stopAudioService(){
		Intent intent = new Intent(this, AudioService.class);
		// Stops the service whatever extras it was started with.
		this.stopService(intent);
	}
	
	/**
	 * 获取手机唯一标识
	 * */
	public String getDeviceIdentifyId() {
		String deviceId = "";
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(tm != null) {			
			// If there is no telephony service, deviceId stays the empty string.
			deviceId = tm.getDeviceId();
		}
		
		//主板
		String str2 = "lzx"+Build.BOARD.length()%10+ Build.BRAND.length()%10 + Build.DEVICE.length()%10;
		//系统定制商
		str2 += Build.DISPLAY.length()%10 + Build.HOST.length()%10 + Build.ID.length()%10;
		//硬件制造商
		str2 += Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10 + Build.PRODUCT.length()%10;
		// Because the first operand is "lzx", the first line appends three separate digits, each a
		// field length mod 10. In this line and the one above, the right side is int addition done
		// before concatenation, so each appends a single sum from 0 to 27. For example, TAGS, TYPE
		// and USER lengths of 12, 4 and 7 give 2+4+7, which appends "13".
		str2 += Build.TAGS.length()%10 + Build.TYPE.length()%10 + Build.USER.length()%10;
		
		
		// 设备上的AndroidID
		String androidId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		
		
		//WLAN MAC地址
		String wifiMac = "";
		WifiManager wifimanager = (WifiManager) this
				.getSystemService(android.content.Context.WIFI_SERVICE);
		if(wifimanager != null) {
			WifiInfo info = wifimanager.getConnectionInfo();
			wifiMac = info.getMacAddress();
		}
		
		//BT mac
		String blueMac = "";
		// Returns null on devices without Bluetooth, in which case blueMac stays empty.
		BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter(); 
		if(bta != null) {
			blueMac = bta.getAddress();
		}
		
		// String concatenation turns any null part into the text "null", so the hash stays the
		// same only while every source value stays unchanged.
		return MD5.getMD5Str(deviceId+str2+ androidId + wifiMac + blueMac);
	}
	
	public static String getUserAgent() {
		
		// Rebuilt whenever the cached value is empty. If the package lookup fails, userAgent stays
		// unset and the next call tries again.
		if(StringUtil.isEmpty(userAgent)) {
			String myuserAgent = "Mozilla/5.0 (Linux; U; Android %s; zh-cn; %s Build/%s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1"; 
			String perperty;
	
			try {
				PackageInfo packageInfo = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0);
				// For example, release "9", package "p", versionName "1.2" and versionCode 5 give
				// "9/p1.2_5". This fills the first %s, and the model and build id fill the other
				// two.
				perperty = Build.VERSION.RELEASE+"/" +
						packageInfo.packageName + packageInfo.versionName + "_" + packageInfo.versionCode;
				userAgent = String.format(myuserAgent, perperty,Build.MODEL,Build.ID); 
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return userAgent;
	}
	 
	public ContainFragment getmContainFragment(){
		return mContainFragment;
	}
	
	public void setmContainFragment(ContainFragment containFragment){
		this.mContainFragment = containFragment;
	}
	
	/**
	 * 获取ip地址
	 */
	public String getIpAddress(){
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		int adress = wifi.getConnectionInfo().getIpAddress();
		// WifiInfo gives the IPv4 address with its lowest byte first. For example, 0x0101A8C0
		// becomes the bytes C0, A8, 01, 01, which is 192.168.1.1.
		byte[] byteadress = new byte[]{(byte)(adress&0xFF),(byte)(adress>>8 & 0xFF),(byte)(adress>>16 & 0xFF),(byte)(adress>>24 & 0xFF)};
		InetAddress inet;
		String address;
		try {
			inet = InetAddress.getByAddress(byteadress);
			address = inet.toString();
			if(address.indexOf("/") > -1){
				address = address.substring(1);
			}
		} catch (UnknownHostException e) {
			address = "";
			e.printStackTrace();
		}
		return address;
	}
	
	/**
	 * 获取版本号
	 */
	public String getVersion(){ 
		String versionName;
		try {  
            // Any exception during the lookup gives an empty version string instead of
            // propagating.
            PackageInfo pi = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0); 
            versionName = pi.versionName;  
        } catch (Exception e) {  
        	versionName = "";
        }
		return versionName;
	}

	public Map<String, BasePopupWindow> getMapPopupWindow() {
		// Returns the live map, so callers add and remove popups directly in shared state.
		return mapPopupWindow;
	}

	public void setMapPopupWindow(Map<String, BasePopupWindow> mapPopupWindow) {
		this.mapPopupWindow = mapPopupWindow;
	}

	public Map<String, BaseDialog> getMapDialogs() {
		// Returns the live map of shown dialogs, shared in the same way.
		return mapDialogs;
	}

	public void setMapDialogs(Map<String, BaseDialog> mapDialogs) {
		this.mapDialogs = mapDialogs;
	}

	public ScreenListener.ScreenStatus getScreenStatus() {
		return screenStatus;
	}

	public void setScreenStatus(ScreenListener.ScreenStatus screenStatus) {
		this.screenStatus = screenStatus;
	}
	
	public boolean isLoadingJc(long resId){
		return records.contains(resId);
	}
	
	public void setLoadingStatus(long resId, boolean isLoading){
		// Each true call adds one entry and each false call removes one. If an id is marked
		// loading twice, isLoadingJc stays true after a single false.
		if(!isLoading){
			if(records.contains(resId)){
				// Boxing to Long selects remove(Object), which removes the first matching value
				// rather than an entry at an index.
				records.remove(Long.valueOf(resId));
			}
		}else{
			records.add(resId);
		}
	}
	
	public static ExecutorService getExecutorService(){
		if(executorService == null){
			// A static fixed pool of 10 threads, created on the first call and shared by every
			// caller.
			executorService = Executors.newFixedThreadPool(10);
		}
		return executorService;
	}

	public void setPendingJumpInfo(Intent intent) {
		if(intent != null ){
			Bundle bundle = intent.getExtras();
			if(bundle != null ){
				PendingJumpInfo pendingJumpInfo = new PendingJumpInfo();
				// A missing key reads as 0 for the long values and null for the strings, and those
				// nulls are passed on to getTo and getFrom.
				pendingJumpInfo.setResourceId(bundle.getLong("RESOURCE_ID"));
				pendingJumpInfo.setResourceName(bundle.getString("RESOURCE_NAME"));
				pendingJumpInfo.setUserId(bundle.getLong("USER_ID"));
				pendingJumpInfo.setTo(PendingJumpInfo.To.getTo(bundle.getString("TO")));
				pendingJumpInfo.setFrom(PendingJumpInfo.From.getFrom(bundle.getString("FROM")));
				this.pendingJumpInfo = pendingJumpInfo ;
			}else{
				// A null bundle or a null intent clears any earlier pending jump.
				this.pendingJumpInfo = null ;
			}
		}else{
			this.pendingJumpInfo = null ;
		}
	}
	
	public PendingJumpInfo getPendingJumpInfo(){
		// Reading does not clear the stored jump; only a later setPendingJumpInfo call replaces
		// it.
		return pendingJumpInfo ;
	}
}
