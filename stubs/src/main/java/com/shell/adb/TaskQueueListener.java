// Stand-in for the adb client library of the phone (com.shell.adb): TaskQueue events, given on the
// main thread.
package com.shell.adb;

import java.util.List;

import cn.evledex.mmcommon.model.AppInfo;

public interface TaskQueueListener {
	void onPendingCountChanged(int count);

	void onAppListUpdated(List<AppInfo> apps);
}
