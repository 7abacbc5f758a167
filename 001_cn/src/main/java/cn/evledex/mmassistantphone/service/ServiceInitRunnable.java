/*
 * Runs the service's device-info collection and then its picker-activity check, in that order, on
 * whichever thread executes it.
 */
package cn.evledex.mmassistantphone.service;

class ServiceInitRunnable implements Runnable {

	final PickAppInfoService service;

	ServiceInitRunnable(PickAppInfoService pickAppInfoService) {
		service = pickAppInfoService;
	}

	public void run() {
		this.service.collectDeviceInfo();
		this.service.checkPickerActivity();
	}
}
