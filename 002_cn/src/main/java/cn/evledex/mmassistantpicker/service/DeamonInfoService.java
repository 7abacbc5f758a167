/*
 * Checks whether a fixed companion package is installed and, if it is, starts a service in that
 * package by its action name. The outcome is published in the static isDeamonStarted flag for
 * other code to read. No binding or other state is kept.
 */
package cn.evledex.mmassistantpicker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talrilio.util.log.DebugLog;
import cn.evledex.mmcommon.model.AppInfo;
import com.talrilio.util.system.PackageManagerUtil;

import java.util.List;

/**
 * 检查驻留服务程序是否安装，若已安装则启动它。
 */
public class DeamonInfoService extends Service {

	final String TAG = DeamonInfoService.class.getName();

	final String DEAMON_PACKAGENAME = "com.mm.zebra";

	final String DEAMON_SERVICE = "com.evledex.system.main.DeamonService";

	public static final int USB_LOCAL_PORT = 9007;

	/**
	 * @field isDeamonStarted 标示驻留服务是否启动。
	 */
	public static boolean isDeamonStarted = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The check scans the whole installed-app list on every start command, so its cost grows
		// with the number of installed apps.
		if (checkDeamonExists(DEAMON_PACKAGENAME)) {
			// The flag records only that the package was found. It is set before startService
			// runs.
			isDeamonStarted = true;
			// 启动DeamonService.
			Intent startService = new Intent();
			// Setting the package limits resolution of the action to that one app.
			startService.setAction(DEAMON_SERVICE).setPackage(DEAMON_PACKAGENAME);
			startService(startService);
			DebugLog.i(TAG, "启动驻留服务程序", true);

		} else {
			isDeamonStarted = false;
			DebugLog.i(TAG, "没有驻留服务程序", true);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 查询设备上是否存在DEAMON_PACKAGENAME包名的的软件。
	 * <p>
	 * 
	 * @param deamon_packagename
	 * @return 已安装时为true
	 */
	private boolean checkDeamonExists(String deamon_packagename) {
		List<AppInfo> infos = PackageManagerUtil.getInstalledApplication(this,
				true);
		for (AppInfo info : infos) {
			if (info.getPackageName().equals(deamon_packagename)) {
				return true;
			}
		}
		return false;
	}
}
