/*
 * Routes client download commands to the service's DownloadManager2, checking first: offline state
 * for starting, a non-empty download URL for per-app commands, and network availability plus
 * duplicates for adds. In offline-use mode, a new task goes to the DownloadReceiver action as a
 * type 4 broadcast instead of being queued here.
 */
package cn.evledex.mmassistantphone.service;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.AppInfo;
import com.talrilio.util.log.Logger;
import com.talrilio.util.network.NetworkUtils2;

class DownloadServiceBinder extends DownloadServiceStub {// 下载服务的IBinder
	final DownloadService service;

	DownloadServiceBinder(DownloadService service) {
		super();
		this.service = service;
	}

	@Override
	public void startManage() {
		if (!service.app.checkOffiline()) {// 不处于离线状态
			Logger.info(DownloadService.TAG, "startManage", true);
			if (!service.downloadManager.isRunning()) {// 未开启下载线程,则启动
				service.downloadManager.startManaging();
			} else {// 已处于运行状态，则恢复正在下载和等待队列任务
				service.downloadManager.restoreTasks();
			}
		}
	}

	@Override
	public void resumeDownload(AppInfo info) {
		// An info with an empty download URL is ignored here, as in pauseDownload, retryDownload
		// and deleteTask.
		if (!TextUtils.isEmpty(info.getDownloadUrl())) {
			service.downloadManager.resumePendingTask(info);
		}
	}

	@Override
	public void stopAll() {
		service.downloadManager.clearAll();
	}

	@Override
	public void pauseDownload(AppInfo info) {
		if (!TextUtils.isEmpty(info.getDownloadUrl())) {
			service.downloadManager.pauseMatchingTasks(info);
		}
	}

	@Override
	public void resumeAll() {
		service.downloadManager.continueAll();
	}

	@Override
	public void retryDownload(AppInfo info) {
		if (!TextUtils.isEmpty(info.getDownloadUrl())) {
			service.downloadManager.retryErrorTask(info);
		}
	}

	@Override
	public void pauseAll() {
		service.downloadManager.pauseAll();
	}

	@Override
	public void addTask(AppInfo info) {

		// Offline use hands the AppInfo to a broadcast instead of the manager, and no network
		// check is made on that path.
		if (service.app.isOfflineUse()) {
			Intent intent = new Intent("cn.evledex.mmassistantphone.DownloadReceiver");
			intent.putExtra("type", 4);
			intent.putExtra("appinfo", info);
			service.getApplication().sendBroadcast(intent);
		} else {
			Logger.info(DownloadService.TAG, "add Task "
					+ String.valueOf(service.downloadManager), true);
			if (NetworkUtils2.isNetworkAvailable(service.context)) {// 网络连接
				// Adds only a non-null info whose URL is set and which the manager does not
				// already hold, so a repeated add of the same app is dropped.
				if (info != null && !TextUtils.isEmpty(info.getDownloadUrl())
						&& !service.downloadManager.containsTask(info)) {
					service.downloadManager.addTask(info);
				}
			} else {
				// With no network, the user sees a toast and the task is not kept for later.
				Toast.makeText(service.context,
						service.getString(R.string.network_not_available),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void deleteTask(AppInfo info) {
		if (!TextUtils.isEmpty(info.getDownloadUrl())) {
			service.downloadManager.deleteTask(info);
		}
	}
}
