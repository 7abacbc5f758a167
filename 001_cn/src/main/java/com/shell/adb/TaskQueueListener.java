// TaskQueue events (the project's own code, not the adb library's), given on the main thread.
package com.shell.adb;

import java.util.List;

import cn.evledex.mmcommon.model.AppInfo;

public interface TaskQueueListener {
	void onPendingCountChanged(int count);

	void onAppListUpdated(List<AppInfo> apps);
}
