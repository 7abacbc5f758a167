// Stand-in for the adb client library of the phone (com.shell.adb): the result of one InstallTask,
// given on the install thread.
package com.shell.adb;

import cn.evledex.mmcommon.model.AppInfo;

public interface InstallCallback {
	void onInstallResult(AppInfo app, boolean success);
}
