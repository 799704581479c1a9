package com.belterix.castscreen.entity;

/**
 * Stand-in for the cast plug-in's DeviceDisplay (the plug-in is not served): a display device on the
 * network, known by the host and port of its cast service, and the operations it takes. Two entries are the
 * same device when host and port match.
 */
public class DeviceDisplay {
	private final String deviceHost;
	private final int devicePort;
	private final DeviceOperation deviceOperation;

	public DeviceDisplay(String deviceHost, int devicePort) {
		this.deviceHost = deviceHost;
		this.devicePort = devicePort;
		this.deviceOperation = new DeviceOperation(this);
	}

	public String getDeviceHost() {
		return deviceHost;
	}

	public int getDevicePort() {
		return devicePort;
	}

	public DeviceOperation getDeviceOperation() {
		return deviceOperation;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DeviceDisplay)) {
			return false;
		}
		DeviceDisplay other = (DeviceDisplay) o;
		return devicePort == other.devicePort && deviceHost.equals(other.deviceHost);
	}

	@Override
	public int hashCode() {
		return deviceHost.hashCode() * 31 + devicePort;
	}
}
