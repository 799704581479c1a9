/*
 * Holds the app's server settings and builds URLs from them. reset() joins SERVER_URL, SERVER_PORT
 * and SERVER_WEBROOT into SERVER, and getURL() hands SERVER out, rebuilding it only when it is
 * empty. SERVER's initializer calls getURL() while SERVER is still null, so the three fields
 * declared above it are already set and feed the first reset(), which also sets the default MQTT
 * host. buildPayUrl, buildOnlineResourceUrl and buildFleafUrl put SERVER_URL in front of a signed
 * auto-login path from buildSSO, and saveOrder/getOrder form a store where each entry can be read
 * once. After changing any server field, call reset().
 */
package com.belterix.cloudclassroom.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.cookie.Cookie;

/**
 * @description 常量以及配置信息管理类
 */
public class Const {

	public static final String KEY_LOGOUT_FLAG = "logoutFlag";
	public static final String KEY_NORMAL_SSO = "key_normal_sso";

	/** 第三方启动器 包名和地址 **/
	public static final String LAUNCHER_PACKAGE = "com.belterix.launcherpad";
	public static final String LAUNCHER_URL = "http://launcher.example/download/launcherpad.apk";

	/** 投屏插件版本号 */
	public static final String CAST_SCREEN_PLUGIN_VERSION = "1.1.0";

	/** 服务器地址、项目路径、端口的保存键 **/
	public static final String URL_SAVE = AppClassClient.getInstance().getVersion() + "url_save";
	/**
	 * Like URL_SAVE, these keys are prefixed with the app version and computed once when Const is
	 * first loaded, so values saved under one version are not found under another.
	 */
	public static final String WEBROOT_SAVE = AppClassClient.getInstance().getVersion() + "webroot_save";
	public static final String PORT_SAVE = AppClassClient.getInstance().getVersion() + "port_save";

	/**
	 * 是否为天天版本
	 **/
	public static boolean IS_ETIANTIAN = false;
	/**
	 * 电子版是否激活（授权）
	 **/
	public static final boolean IS_LICENSE_VERSION = false;

	/**
	 * 服务器地址
	 */
	public static String SERVER_URL = "http://server.example";
	/**
	 * 服务器项目路径
	 */
	public static String SERVER_WEBROOT = "";
	/**
	 * 认证密钥
	 */
	public static final String AUTH_KEY = MD5.getMD5Str("AUTH_KEY_PLACEHOLDER");
	/**
	 * 服务器端口号
	 */
	public static String SERVER_PORT = "10030";
	/**
	 * 服务器完整地址
	 */
	public static String SERVER = getURL();
	/**
	 * 升级地址
	 */
	public static String UPDATE_URL = "/services/lexin/config/course-student-android-version";

	/** 设置的 Mqtt 服务器地址 **/
	private static String MQTT_SERVER;
	/** 由服务器地址得出的默认 Mqtt 服务器地址 **/
	private static String MQTT_DEFAULT_SERVER;
	/**
	 * mqtt服务端口
	 */
	public static int MQTT_PORT = 1883;

	/**
	 * app级别临时存数据，实体类或者基本数据类型都行，需要来回切换页面使用，
	 * 并且不希望使用SharedPreferences时候，请使用此存储。
	 * 一次性访问，取一次出库。
	 * */
	private static Map<Integer, Object> orderOnceStore = new HashMap<Integer, Object>();
	private static Object temp_keep;
	/** 返回消息码值 **/
	public static final int DOWNED = 1;
	public static final int DOWN_MES_STOP = 2;
	public static final int DOWN_DATE_OVER = 4;
	public static final int DOWNING = 5;
	public static final int DOWN_EXCEPTION = 6;
	public static final int OPEN_LOCATION = 9;
	public static final int DOWN_FINISHED = 8;
	public static final int CHANGE_DATE_OVER = 9;
	public static final int NO_INTERNET_CONNECT = 10;
	// 下载标志
	public static final int ISCHECED = 16;
	public static final int UNCHECED = 28;
	// 下载状态
	public static final int APP_FLAG_STATE1 = 1;
	public static final int APP_FLAG_STATE2 = 2;
	public static final int APP_FLAG_STATE3 = 3;
	public static boolean isLauncherActivityOnReSume = true;
	/**
	 * 是否被锁定
	 */
	public static boolean isLocked = false;

	public static String subject_name;
	public static String subject_id;
	public static Map<String, Boolean> lockedMap = new HashMap<String, Boolean>();

	/**
	 * 是否可以返回
	 */
	public static boolean ISBACKOK = false;

	/** 统一消息码 **/
	/**
	 * 统一消息值的掩码
	 */
	public static final int MASK_MSG = 0x0fffffff;
	/**
	 * Messenger带Part_Obj模式的消息号
	 */
	public static final int MSG_MESSENGER = 0x16FFFFFF;
	/**
	 * 带Part_Int 模式值
	 */
	public static final int MSG_INT_VALUE = 0x17FFFFFF;
	/**
	 * 带HttpResult模式值
	 */
	public static final int MSG_HTTPRESULT_VALUE = 0x18FFFFFF;

	public static final int INSTRUTURE_HTTP_RECEIVE = 0x021FFFFF;
	public static final int INSTRUTURE_HTTP_SEND = 0x020FFFFF;
	public static final int TOAST_MESSAGE = -1862256344;
	public static final int INSTRUTURE_UPDATE_LOOPREQUEST = 0xAFFFFF;
	public static final int INSTRUTURE_UPDATE_UI = 0x19FFFFFF;

	/** end 统一消息 */

	/** 登陆cookie **/
	public static Cookie jwcookie = null;

	/** 接口服务 */
	public static String apiUsername = "API_USERNAME_PLACEHOLDER";
	public static String apiPassword = "API_PASSWORD_PLACEHOLDER";

	/**
	 * 获得自定义消息服务器的ip地址
	 */
	public static String getMqttServer() {
		// A blank custom host (null, empty or whitespace only) falls back to the default that
		// initMqttDefaultServer derives from SERVER_URL.
		return StringUtils.isBlank(MQTT_SERVER) ? MQTT_DEFAULT_SERVER : MQTT_SERVER;
	}

	public static String getMqttWsServer() {
		return "http://" + getMqttServer() + ":8262/server";
	}

	public static void setMqttServer(String mqttServer) {
		// This takes effect on the next getMqttServer call. Passing null or a blank string brings
		// back the default host.
		MQTT_SERVER = mqttServer;
	}

	public static void reset() {
		if ("".equals(SERVER_PORT)) {
			if ("".equals(SERVER_WEBROOT)) {
				SERVER = SERVER_URL;
			} else {
				SERVER = SERVER_URL+"/"+SERVER_WEBROOT;
			}
		} else {
			if ("".equals(SERVER_WEBROOT)) {
				SERVER = SERVER_URL+":"+SERVER_PORT;
			} else {
				SERVER = SERVER_URL+":"+SERVER_PORT+"/"+SERVER_WEBROOT;
			}
		}
		SERVER = StringUtil.getRightUrl(SERVER);
		// Rebuilding the MQTT default here keeps it in step with SERVER_URL whenever the address
		// is rebuilt.
		initMqttDefaultServer();
	}

	public static void initMqttDefaultServer() {
		if (!StringUtils.isBlank(SERVER_URL)) {
			if (SERVER_URL.contains("http://")) {
				MQTT_DEFAULT_SERVER = StringUtils.substringAfterLast(SERVER_URL, "http://");
			} else {
				MQTT_DEFAULT_SERVER = SERVER_URL;
			}
		}
	}

	public static String getURL() {
		// SERVER is cached. Edits to SERVER_URL, SERVER_PORT or SERVER_WEBROOT show up here only
		// after reset().
		if (TextUtils.isEmpty(SERVER)) {
			reset();
		}
		return SERVER;
	}

	/**
	 * 生成带下载 token 的视频播放地址，由 httpUtils.formatUrl() 拼接参数
	 * */
	public static final String buildVideoPlayUrl(HttpUtil httpUtils, String resourceId) {
		String url = Const.getURL() + "/micro/play";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", resourceId);
		// The token is built by DownloadUtil from the same resource id. formatUrl adds both values
		// as parameters to the /micro/play address.
		map.put("token", DownloadUtil.buildDownloadToken(resourceId));
		return httpUtils.formatUrl(url, map);
	}

	public static String BOOKMARK_KEY = "bookmark_";

	/**
	 * 建立签名(签名结尾没有&)
	 */
	public static String buildSSO(String userName, Context context) {
		String randomStr = StringUtil.getUUID();
		randomStr.substring(randomStr.length() - 5, randomStr.length());
		// The date comes from the CURRDATE preference when it is set. Otherwise today's date is
		// used, in yyyy-MM-dd form.
		String durationtime = new ShareUtils(context).getString("CURRDATE", "");
		if (StringUtil.isEmpty(durationtime)) {
			durationtime = StringUtil.dateLongToString(StringUtil.getCurrentLongTime(), "yyyy-MM-dd");
		}
		String sso = userName + durationtime + randomStr + "SSO_SALT_PLACEHOLDER";
		// The hash input is user name, then date, then random string, then salt. The result is the
		// uppercase MD5 hex. The returned path has no leading slash, so callers add the host and
		// "/" in front of it.
		sso = MD5.getMD5Str(sso).toUpperCase();
		return "api/autologin?key=" + sso + "&username=" + userName + "&rand=" + randomStr;
	}

	/**
	 * 保存一次性数据，type 不为 -1 时以 type 为键，否则以其 hashCode 为键
	 */
	public static int saveOrder(Object obj) {
		return saveOrder(obj, -1);
	}

	public static int saveOrder(Object obj, int type) {
		// A type of -1 means no explicit key, and the object's hashCode is used instead. Saving
		// again under the same key replaces the earlier entry. A null obj throws from hashCode.
		if (type != -1) {
			orderOnceStore.put(type, obj);
		} else {
			orderOnceStore.put(obj.hashCode(), obj);
		}
		// The return value is always the hashCode, even when a type was given. A caller that chose
		// a type must read the entry back with that type.
		return obj.hashCode();
	}

	public static Object getOrder(int keycode) {
		Object obj = orderOnceStore.get(keycode);
		// Removing on read makes each entry one-shot: a second getOrder with the same key returns
		// null.
		orderOnceStore.remove(keycode);
		return obj;
	}

	/**
	 * 获得课业用的选项
	 */
	public static String[] getQuestOptions() {
		// A new array is created on each call, so a caller can change it without affecting other
		// callers.
		return new String[]{"A  ", "B  ", "C  ", "D  ", "E  ", "F  ", "G  ", "H  ", "J  ", "K  "};
	}

	/**
	 * 建立电子白板转换后的文件url
	 */
	public static final String buildBlackboardUrl(String vfsId) {
		String vfsUrl = AppClassClient.getInstance().getUserInfo().getVfsUrl();
		// In the server version, the VFS base comes from the user's configs instead of the
		// user-info field.
		if(AppClassClient.IS_SERVER_VERSION)
			vfsUrl = AppClassClient.getInstance().getUserInfo().getConfigs().getVsfurl();
		// %1s is a plain string with a minimum width of 1. Example: base B and id 42 give
		// B/fleaf_download/blackboard/42.
		return String.format("%1s/fleaf_download/blackboard/%2s", vfsUrl, vfsId);
	}

	// 电子商务订购地址
	public static final String buildPayUrl(String resourceModuleIds) {
		String serverBase = SERVER_URL;
		// Only SERVER_URL is used, passed through Hosts.parseIpAddr, so the port and webroot held
		// in SERVER are not part of this address.
		serverBase = Hosts.parseIpAddr(serverBase);
		String payUrl = Const.buildSSO(new ShareUtils(AppClassClient.getInstance()).getString("stuname", ""),
				AppClassClient.getInstance());
		// The forward target is URL-encoded so that its own ? and & stay inside forwardUrl and do
		// not split the outer query.
		payUrl = serverBase + "/" + payUrl + "&forwardUrl=" + URLEncoder.encode("/rc/pay/resource?from=pad&resourceModuleId=" + resourceModuleIds);
		return payUrl;
	}

	/**
	 * 建立用户签名的在线资源的url
	 */
	public static final String buildOnlineResourceUrl(String onlineId) {
		String serverBase = SERVER_URL;
		serverBase = Hosts.parseIpAddr(serverBase);
		String payUrl = Const.buildSSO(new ShareUtils(AppClassClient.getInstance()).getString("stuname", ""),
				AppClassClient.getInstance());
		payUrl = serverBase + "/" + payUrl + "&forwardUrl=" + URLEncoder.encode("course/" + onlineId + "/online/view");
		return payUrl;
	}

	public static final String buildHelpCenterUrl(String role) {
		String serverBase = SERVER_URL;
		serverBase = Hosts.parseIpAddr(serverBase);
		// The current time in milliseconds makes the URL differ on every call. No auto-login
		// signature is added here.
		String payUrl = serverBase + "/help/center?isPad=1&module=cloudcourse&role=" + role + "&date=" + System.currentTimeMillis();
		return payUrl;
	}

	public static final String buildFleafUrl() {
		String serverBase = SERVER_URL;
		serverBase = Hosts.parseIpAddr(serverBase);
		String url = serverBase + "/" + Const.buildSSO(new ShareUtils(AppClassClient.getInstance()).getString("stuname", ""),
				AppClassClient.getInstance());
		// A scheme is added only when the URL does not start with http, which covers both http and
		// https prefixes.
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		return url;
	}

}
