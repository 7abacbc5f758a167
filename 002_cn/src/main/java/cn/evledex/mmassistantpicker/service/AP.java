/*
 * Holds the intent action names that APAccessoryService and AssistCommManager broadcast or listen
 * for while finding and joining an assistant access point. It also holds the extra keys that carry
 * the scanned SSID list and the chosen SSID.
 */
package cn.evledex.mmassistantpicker.service;

public class AP {
	
	public static final String ACTION_DISCOVER_AP	= "cn.evledex.mmassistantpicker.ACTION_DISCOVER_AP";
	public static final String ACTION_NO_DISCOVER	= "cn.evledex.mmassistantpicker.ACTION_NO_DISCOVER";
	public static final String ACTION_CONNECTING	= "cn.evledex.mmassistantpicker.ACTION_CONNECTING";
	public static final String ACTION_DISCOVERING	= "cn.evledex.mmassistantpicker.ACTION_DISCOVERING";
	/**
	 * Received by APAccessoryService, which reads the chosen SSID from EXTRA_SSID.
	 */
	public static final String ACTION_CONNECT_ASSIST= "cn.evledex.mmassistantpicker.ACTION_CONNECT_ASSIST";
	public static final String ACTION_DISCONNECT	= "cn.evledex.mmassistantpicker.ACTION_DISCONNECT";
	public static final String ACTION_CONNECT_SUCCESS	= "cn.evledex.mmassistantpicker.ACTION_CONNECT_SUCCESS";
	public static final String ACTION_CONNECT_FAIL	= "cn.evledex.mmassistantpicker.ACTION_CONNECT_FAIL";
	
	public static final String EXTRA_SCAN_LIST		= "EXTRA_SCAN_LIST";
	public static final String EXTRA_SSID			= "EXTRA_SSID";
}
