/*
 * Refreshes the install record manager, then re-queues each download record returned by
 * findByExistStatus(0) with the host service. A RemoteException on one record is printed, and the
 * loop goes on to the next record.
 */
package cn.evledex.mmassistantphone.ui;

import android.os.RemoteException;

import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadRecord;

class AppInfoSyncRunnable implements Runnable {

	final MainTabHostActivity activity;
	
	AppInfoSyncRunnable(MainTabHostActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		MainTabHostActivity.installRecordManager.refresh();

		for (DownloadRecord record : activity.downloadRecordQuery.findByExistStatus(0)) {
			try {
				AppInfo appInfo = record.getAppInfo();
				activity.hostService.getService().addTask(appInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
}
