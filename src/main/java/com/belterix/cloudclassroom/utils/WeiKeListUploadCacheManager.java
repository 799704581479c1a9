/*
 * Keeps a boolean "uploaded" flag per key in a private SharedPreferences file, prefixed with the
 * current user's id when one is known. One instance is built lazily and reused, so the file name
 * is fixed by whichever user was signed in at first use. Each write goes through the shared editor
 * and commits synchronously.
 */
package com.belterix.cloudclassroom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.data.StudentInfo;

public class WeiKeListUploadCacheManager {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context context;
	private static WeiKeListUploadCacheManager utils;
	
	private String fileName = "weike_list_upload";
	
	private WeiKeListUploadCacheManager(Context context){
		StudentInfo userInfo = AppClassClient.getInstance().getUserInfo();
		if (userInfo != null) {
			if (!StringUtil.isEmpty(userInfo.getUserId())) {
				fileName = userInfo.getUserId() + fileName;
			}else if (!StringUtil.isEmpty(userInfo.getUserId())) {
				fileName = userInfo.getUserId() + fileName;
			}
		}
		this.context = context;
		// MODE_PRIVATE keeps the file readable only by this app.
		preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	public static WeiKeListUploadCacheManager getInstances(Context context){
		if(utils == null){
			utils = new WeiKeListUploadCacheManager(context);
		}
		return utils;
	}
	
	

	public void remove(String... keys){
		for (String key : keys) {
			editor.remove(key);
		}
		// All removals are committed together in one write; an empty keys array still commits.
		editor.commit();
	}
	
	public void setUpload(String key, boolean isUpload){
		editor.putBoolean(key, isUpload);
		editor.commit();
	}
	
	public boolean isUploaded(String key){
		// A key that was never set reads as not uploaded.
		return preferences.getBoolean(key, false);
	}
	
	public Context getContext() {
		return context;
	}

	
}
