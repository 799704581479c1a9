/*
 * Installs itself as the process-wide default handler for uncaught exceptions and keeps the
 * handler it replaced. On a crash it logs the stack trace, saves it to a timestamped file under
 * the storage root, then passes the exception to the kept handler.
 */
package com.belterix.cloudclassroom.utils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import android.util.Log;

/**
 * Writes an uncaught exception to the log and to cloudclassroom/crash/ on the storage, then hands
 * it on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void start() {
		// The check makes a second start harmless: without it the handler would keep itself as the
		// previous one and call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Log.e(TAG, "uncaught in " + thread.getName() + "\n" + sw);
		try {
			String dir = FileUtils.getRoot() + "cloudclassroom/crash/";
			// Any failure while writing the file is logged and swallowed, so the previous handler
			// is still reached.
			FileUtils.persistFileToSdcard(sw.toString().getBytes("UTF-8"), dir,
					"crash-" + Encry.getCurrentTimeStamp("yyyy-MM-dd-HH-mm-ss") + ".log");
		} catch (Exception e) {
			Log.e(TAG, "crash log not written", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
