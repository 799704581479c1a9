package com.belterix.cloudclassroom.mqtt;

import android.content.Context;
import android.widget.Toast;

/**
 * Short notices of the MQTT connection.
 */
public class Notify {

	public static void toast(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
