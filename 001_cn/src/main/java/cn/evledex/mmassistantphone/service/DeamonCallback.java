/*
 * Receives the outcome of DeamonInfoService's install-and-start run as a message.
 */
package cn.evledex.mmassistantphone.service;

/**
 * 驻留服务启动回调
 */
public interface DeamonCallback {

	void onStarted(String errorMessage);

	void onStartFailed(String errorMessage);

	void onInstallFailed(String errorMessage);
}
