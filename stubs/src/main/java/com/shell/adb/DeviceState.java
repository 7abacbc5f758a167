// Stand-in for the adb client library of the phone (com.shell.adb), not served anywhere: the state
// of the handset on USB. OffLINE is a handset that has not yet allowed this host (the customer must
// confirm it); ONLINE is one that adb can talk to.
package com.shell.adb;

public enum DeviceState {
	OffLINE, ONLINE
}
