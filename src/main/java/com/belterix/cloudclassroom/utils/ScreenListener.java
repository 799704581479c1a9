package com.belterix.cloudclassroom.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belterix.cloudclassroom.AppClassClient;

/**
 * Follows the screen going on, off and being unlocked, into AppClassClient's screen status.
 */
public class ScreenListener {

	public enum ScreenStatus {
		SCREEN_ON, SCREEN_OFF, USER_PRESENT
	}

	private Context context;
	private BroadcastReceiver receiver;

	public ScreenListener(Context context) {
		this.context = context;
	}

	public void begin() {
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					AppClassClient.getInstance().setScreenStatus(ScreenStatus.SCREEN_ON);
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					AppClassClient.getInstance().setScreenStatus(ScreenStatus.SCREEN_OFF);
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					AppClassClient.getInstance().setScreenStatus(ScreenStatus.USER_PRESENT);
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(receiver, filter);
	}

	public void unregisterListener() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
