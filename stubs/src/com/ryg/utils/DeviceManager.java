package com.ryg.utils;

import com.belterix.castscreen.entity.DeviceDisplay;
import com.belterix.castscreen.interfaces.DeviceListener;

/**
 * Stand-in for the cast plug-in's DeviceManager (the plug-in is not served): hands the display devices its
 * device search finds to the listener. The search reports each device of the system property
 * "castscreen.devices" (host:port, comma separated; none when unset), as the plug-in reports the displays it
 * finds on the network.
 */
public class DeviceManager {
	public static final String DEVICES_PROPERTY = "castscreen.devices";

	private static DeviceListener deviceListener;

	private DeviceManager() {
	}

	public static void setDeviceListener(DeviceListener listener) {
		deviceListener = listener;
	}

	public static void searchDevices() {
		String devices = System.getProperty(DEVICES_PROPERTY, "");
		for (String device : devices.split(",")) {
			int colon = device.lastIndexOf(':');
			if (colon > 0 && deviceListener != null) {
				deviceListener.deviceAdd(new DeviceDisplay(device.substring(0, colon).trim(),
						Integer.parseInt(device.substring(colon + 1).trim())));
			}
		}
	}
}
