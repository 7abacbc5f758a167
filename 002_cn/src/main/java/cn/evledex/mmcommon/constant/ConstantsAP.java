/*
 * Names the broadcast actions sent when the access point starts or fails, when its IP is obtained
 * or lost, and when connected devices or sessions change. It also holds the short key strings ip,
 * server_address and SSID.
 */
package cn.evledex.mmcommon.constant;

public class ConstantsAP {
	public static final String CONNECTING_DEVICES_CHANGE = "cn.evledex.mmassistantphone.CONNECTING_DEVICES_CHANGE";
 	public static final String START_SUCCESS = "cn.evledex.mmassistantphone.AP_START_SUCCESS";
	public static final String START_FAIL = "cn.evledex.mmassistantphone.AP_START_FAIL";
	public static final String IP = "ip";
	public static final String IP_SUCCESS = "cn.evledex.mmassistantphone.AP_IP_SUCCESS";
	public static final String SERVER_ADDRESS = "server_address";
	public static final String IP_FAIL = "cn.evledex.mmassistantphone.AP_IP_FAIL";
	public static final String SESSION_ACCEPTED = "cn.evledex.mmassistantphone.SESSION_ACCEPTED";
	public static final String SSID = "SSID";
}
