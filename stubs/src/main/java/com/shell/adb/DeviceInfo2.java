// Stand-in for the adb client library of the phone (com.shell.adb): one handset seen on USB.
package com.shell.adb;

public class DeviceInfo2 {
	private final String serialNumber;
	private final DeviceState state;

	DeviceInfo2(String serialNumber, DeviceState state) {
		this.serialNumber = serialNumber;
		this.state = state;
	}

	public DeviceState getState() {
		return state;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
