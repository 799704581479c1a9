package org.ebookdroid.core.settings;

import android.content.Context;

/**
 * Stand-in for EBookDroid's SettingsManager (the PDF renderer's settings, not served): the stand-in keeps
 * no settings.
 */
public class SettingsManager {

	private SettingsManager() {
	}

	public static void init(Context context) {
	}
}
