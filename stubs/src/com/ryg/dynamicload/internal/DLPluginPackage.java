package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;

/**
 * Stand-in for dynamic-load-apk's DLPluginPackage (the plug-in loader, not served): a loaded plug-in's
 * package name and package info.
 */
public class DLPluginPackage {
	public final String packageName;
	public final PackageInfo packageInfo;

	DLPluginPackage(PackageInfo packageInfo) {
		this.packageName = packageInfo.packageName;
		this.packageInfo = packageInfo;
	}
}
