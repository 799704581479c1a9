package com.belterix.cloudclassroom.mqtt;

/**
 * Constants of the MQTT connection.
 */
public class ActivityConstants {

	/** Broadcast asking the MQTT connection to connect again */
	public static final String RECONNECT_ACTION = "com.belterix.cloudclassroom.mqtt.RECONNECT";
}
