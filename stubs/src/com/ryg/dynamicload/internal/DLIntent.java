package com.ryg.dynamicload.internal;

import android.content.Intent;

/**
 * Stand-in for dynamic-load-apk's DLIntent (the plug-in loader, not served): an intent naming a plug-in's
 * package and one of its classes.
 */
public class DLIntent extends Intent {

	public DLIntent(String pluginPackage, String pluginClass) {
		setClassName(pluginPackage, pluginClass);
	}
}
