/*
 * Callback pair told when the download service connects and disconnects.
 */
package cn.evledex.mmassistantphone.service;

public interface ConnectionCallback {
	
	public void onConnected();
	
	public void onDisconnected();

}
