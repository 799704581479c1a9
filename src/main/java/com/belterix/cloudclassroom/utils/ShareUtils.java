/*
 * Wraps one private SharedPreferences file, opened once in the constructor, with typed getters
 * that fall back to the caller's default and savers that write each value at once.
 */
package com.belterix.cloudclassroom.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class ShareUtils {

	private static final String NAME = "cloudclassroom";
	private SharedPreferences sp;

	public ShareUtils(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit() writes synchronously before returning, so the value is on disk when the call
		// ends; its success flag is dropped.
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
