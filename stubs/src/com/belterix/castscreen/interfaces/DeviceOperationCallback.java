package com.belterix.castscreen.interfaces;

import com.belterix.castscreen.entity.DeviceDisplay;

/**
 * Stand-in for the cast plug-in's DeviceOperationCallback (the plug-in is not served): the device's answer
 * to an operation, given on the main thread.
 */
public interface DeviceOperationCallback {
	void onSuccess(DeviceDisplay deviceDisplay);

	void onFailed(DeviceDisplay deviceDisplay, String msg);
}
