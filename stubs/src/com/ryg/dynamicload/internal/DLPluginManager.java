package com.ryg.dynamicload.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ryg.utils.DeviceManager;

/**
 * Stand-in for dynamic-load-apk's DLPluginManager (the plug-in loader, not served). loadApk reads the
 * plug-in APK's package info (null when the file is no package); its code is not loaded. The cast plug-in's
 * one service, the device search, is built into this stand-in (DeviceManager.searchDevices), and starting a
 * plug-in service runs it.
 */
public class DLPluginManager {
	private static DLPluginManager instance;

	private final Context context;

	private DLPluginManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new DLPluginManager(context);
		}
		return instance;
	}

	public DLPluginPackage loadApk(String dexPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(dexPath, 0);
		return info == null ? null : new DLPluginPackage(info);
	}

	public int startPluginService(Context context, DLIntent intent) {
		DeviceManager.searchDevices();
		return 0;
	}
}
