package com.tencent.stat;

import android.app.Application;
import android.content.Context;

import java.util.Properties;

/**
 * Stand-in for Tencent MTA's StatService (the analytics service, not served): records nothing and sends
 * nothing.
 */
public class StatService {

	private StatService() {
	}

	public static void setContext(Context context) {
	}

	public static void registerActivityLifecycleCallbacks(Application application) {
	}

	/**
	 * Returns true though nothing starts; the real MTA call starts its reporting service.
	 */
	public static boolean startStatService(Context context, String appKey, String sdkVersion) {
		return true;
	}

	public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
	}

	public static void trackBeginPage(Context context, String pageName) {
	}

	public static void trackEndPage(Context context, String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
