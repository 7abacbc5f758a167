/*
 * Operations the picker performs against the assistant: three app-list queries, two reports and a
 * user-ID query. AssistCommManager implements each one by sending a typed JSON message and throws
 * when no connection is started.
 */
package cn.evledex.mmassistantpicker.service;

import cn.evledex.mmassistantpicker.bean.DeviceInfo;
import cn.evledex.mmassistantpicker.bean.InstallRecord;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;

import java.util.List;

public interface AssistCommAPI {
	
	/**获取助手精品应用*/
	List<TypeAppInfo> getAssistTypeApps() throws Exception;
	
	/**获取助手城市推荐热点应用*/
	List<BundleAppInfo> getAssistBundleApps() throws Exception;
	
	/**获取助手热门推荐应用*/
	List<BundleAppInfo> getAssistHotBundleApps() throws Exception;
	
	/**反馈设备信息给助手*/
	void reportDeviceInfo(DeviceInfo deviceInfo) throws Exception;
	
	/**向助手反馈安装记录*/
	void reportInstallRecord(InstallRecord installRecord) throws Exception;
	
	/**获取助手用户ID*/
	String getAssistUserId() throws Exception;
}
