// The result of one InstallTask (the project's own code, not the adb library's), given on the
// install thread.
package com.shell.adb;

import cn.evledex.mmcommon.model.AppInfo;

public interface InstallCallback {
	void onInstallResult(AppInfo app, boolean success);
}
