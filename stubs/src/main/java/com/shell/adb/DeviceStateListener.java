// Stand-in for the adb client library of the phone (com.shell.adb): told when a handset is plugged
// in (or changes state) and when it is pulled out.
package com.shell.adb;

public interface DeviceStateListener {
	void onDeviceAdded(DeviceInfo2 device);

	void onDeviceRemoved(DeviceInfo2 device);
}
