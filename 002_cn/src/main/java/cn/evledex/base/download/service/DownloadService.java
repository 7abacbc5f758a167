/*
 * Runs a DownloadManager inside an Android service that is driven by start commands rather than
 * binding, since onBind returns null. Callers send an intent carrying the download server action,
 * a MyIntents.TYPE code and, for commands about one app, a Parcelable AppInfo. onStart maps each
 * code to one manager call. The manager is created in onCreate, so it exists before any command
 * arrives, and it is dropped in onDestroy.
 */
package cn.evledex.base.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import cn.evledex.base.download.manager.DownloadManager;
import cn.evledex.base.download.util.ConfigUtils;
import cn.evledex.base.download.util.MyIntents;
import cn.evledex.mmcommon.model.AppInfo;

import cn.evledex.mmcommon.util.NetworkUtils;

public class DownloadService extends Service {

	private DownloadManager mDownloadManager;

	public DownloadService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadManager = new DownloadManager(this);
	}

	@SuppressWarnings("deprecation")
    @Override
	public void onStart(Intent intent, int startId) {
		try {
			// A null intent, an intent without an action, or an intent with any other action is
			// ignored.
			if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(ConfigUtils.DOWNLOAD_SERVER_ACTION)) {
				// A missing TYPE extra gives -1, which matches no case, so nothing happens.
				int type = intent.getIntExtra(MyIntents.TYPE, -1);
				switch (type) {
				case MyIntents.Types.ADD:
					if (NetworkUtils.isNetworkAvailable(this)) {
						AppInfo appInfo = intent.getParcelableExtra(MyIntents.APP_INFO);
						// Apps with an empty download URL, and apps the manager already has a task
						// for, are not added again.
						if (!TextUtils.isEmpty(appInfo.getDownloadUrl()) && !mDownloadManager.hasTask(appInfo)) {
							mDownloadManager.addTask(appInfo);
						}
					} else {
						Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
					}
					break;
				case MyIntents.Types.CONTINUE:
					// If the APP_INFO extra is absent, getParcelableExtra returns null and the URL
					// check throws; the catch below absorbs that, as it does for the other cases.
					AppInfo appInfo2 = intent.getParcelableExtra(MyIntents.APP_INFO);
					if (!TextUtils.isEmpty(appInfo2.getDownloadUrl())) {
						mDownloadManager.continueTask(appInfo2);
					}
					break;
				case MyIntents.Types.DELETE:
					AppInfo appInfo3 = intent.getParcelableExtra(MyIntents.APP_INFO);
					if (!TextUtils.isEmpty(appInfo3.getDownloadUrl())) {
						mDownloadManager.deleteTask(appInfo3);
					}
					break;
				case MyIntents.Types.START:
					// START boots the manager the first time; once it is running, it announces
					// every existing task again through reBroadcastAddAllTask instead.
					if (!mDownloadManager.isRunning()) {
						mDownloadManager.startManage();
					} else {
						mDownloadManager.reBroadcastAddAllTask();
					}
					break;
				case MyIntents.Types.PAUSE:
					AppInfo appInfo4 = intent.getParcelableExtra(MyIntents.APP_INFO);
					if (!TextUtils.isEmpty(appInfo4.getDownloadUrl())) {
						mDownloadManager.pauseTask(appInfo4);
					}
					break;
				case MyIntents.Types.PAUSE_ALL:
					mDownloadManager.pauseAllTask();
					break;
				case MyIntents.Types.STOP:
					// STOP closes the manager but keeps the reference, so later commands still
					// reach the same instance.
					mDownloadManager.close();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDownloadManager = null;
	}

}
