package com.tencent.stat;

/**
 * Stand-in for Tencent MTA's StatConfig (the analytics settings, not served): the settings are ignored.
 */
public class StatConfig {

	private StatConfig() {
	}

	public static void setSendPeriodMinutes(int minutes) {
	}

	public static void setDebugEnable(boolean debug) {
	}

	public static void setAutoExceptionCaught(boolean caught) {
	}
}
