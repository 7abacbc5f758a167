/*
 * Collects the message type names as string constants, most of them in request and response pairs
 * marked by the _REQ and _RSP endings.
 */
package cn.evledex.mmcommon.model;

/**
 * Each value spells out its own constant name, so a received type string can be compared directly
 * with these constants. REPORT_DEVICE_INFO_REQ is the only name here with no _RSP partner.
 */
public class MMJsonCommType {

	// 上报安装结果
	public static final String REPORT_INSTALLED_RECORD_REQ = "REPORT_INSTALLED_RECORD_REQ";
	// 上报安装结果返回
	public static final String REPORT_INSTALLED_RECORD_RSP = "REPORT_INSTALLED_RECORD_RSP";

	// 上报统计信息
	public static final String REPORT_DEVICE_INFO_REQ = "REPORT_DEVICE_INFO_REQ";

	// 获取软件类型接口
	public static final String GET_APP_LIST_REQ = "GET_APP_LIST_REQ";
	// 获取软件类型接口返回值
	public static final String GET_APP_LIST_RSP = "GET_APP_LIST_RSP";

	// 获取热门应用接口
	public static final String GET_HOT_BUNDLE_APP_REQ = "GET_HOT_BUNDLE_APP_REQ";
	// 获取热门应用接口返回
	public static final String GET_HOT_BUNDLE_APP_RSP = "GET_HOT_BUNDLE_APP_RSP";

	// 获取本地应用接口
	public static final String GET_CITY_BUNDLE_APP_REQ = "GET_CITY_BUNDLE_APP_REQ";
	// 获取本地应用接口返回
	public static final String GET_CITY_BUNDLE_APP_RSP = "GET_CITY_BUNDLE_APP_RSP";
	
	// 获取辅助码
	public static final String GET_ASSIST_WORK_ID_REQ = "GET_ASSIST_WORK_ID_REQ";
	// 获取辅助码返回
	public static final String GET_ASSIST_WORK_ID_RSP = "GET_ASSIST_WORK_ID_RSP";
    
    
}
