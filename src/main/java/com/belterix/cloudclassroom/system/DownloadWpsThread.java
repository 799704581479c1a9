/*
 * Downloads an installer package from the given URL into a fixed folder on external storage and
 * then hands the file to the system installer. The constructor casts the context to Activity and
 * prepares FileUtils; when the SD card check fails, fileUtils stays null and run returns
 * immediately. The file is streamed to disk in 4 KB chunks. Any exit before the installer is
 * launched deletes wps.apk.
 */
package com.belterix.cloudclassroom.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belterix.cloudclassroom.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWpsThread extends Thread {
	private String path;
	private Activity activity;
	private FileUtils fileUtils;

	public DownloadWpsThread(Context context, String path) {
		this.path = path;
		// The cast throws ClassCastException if the context passed in is not an Activity.
		this.activity = (Activity) context;
		try {
			fileUtils = new FileUtils();
		} catch (FileUtils.NoSdcardException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void run() {
		super.run();
		if (fileUtils == null) {
			return;
		}

		InputStream is = null;
		boolean installStarted = false;
		FileOutputStream fos = null;
		String dir = null;
		try { 
			dir = "cloudclassroom/courseelement/stu";
			if (fileUtils.isFileExist("wps.apk", dir)) {
				return;
			}
			fileUtils.creatSDDir(dir);
			// Creates an empty wps.apk, or truncates an existing one, before the connection is
			// opened.
			new FileWriter(fileUtils.getSDCardRoot() + dir + "/wps.apk").close();
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");

			fos = new FileOutputStream(fileUtils.getSDCardRoot() + dir + "/wps.apk");
			is = conn.getInputStream();
			byte[] buffer = new byte[1024 * 4];

			while (true) {

				int len = is.read(buffer);
				if (len == -1) {
					break;
				}
				fos.write(buffer, 0, len);
			}
			Intent i = new Intent();
			// NEW_TASK is added because the installer activity is launched from this worker thread
			// through the stored Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(android.content.Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(new File(fileUtils.getSDCardRoot() + dir + "/wps.apk")), "application/vnd.android.package-archive");
			activity.startActivity(i);
			installStarted = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
				// This runs on every exit from the try, including the early return and any
				// exception, so wps.apk is removed unless the installer was launched.
				if (!installStarted && fileUtils.isFileExist("wps.apk", dir)) {
					fileUtils.deleteFile("wps.apk", dir);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
