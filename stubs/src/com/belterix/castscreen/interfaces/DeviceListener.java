package com.belterix.castscreen.interfaces;

import com.belterix.castscreen.entity.DeviceDisplay;

/**
 * Stand-in for the cast plug-in's DeviceListener (the plug-in is not served): told of display devices found
 * or lost on the network.
 */
public interface DeviceListener {
	void deviceAdd(DeviceDisplay deviceDisplay);

	void deviceRemoved(DeviceDisplay deviceDisplay);
}
