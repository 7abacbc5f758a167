/*
 * Bound service that owns a DownloadManager2 and exposes it through a DownloadServiceBinder, which
 * reads this service's manager, app and context fields. onCreate creates the download folder
 * before building the manager. Unbinding stops managing, and onDestroy drops the manager
 * reference.
 */
package cn.evledex.mmassistantphone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.download.DownloadManager2;
import cn.evledex.mmcommon.file.StorageUtils2;
import com.talrilio.util.log.Logger;

public class DownloadService extends Service {
	static final String TAG = DownloadService.class.getName();

	DownloadManager2 downloadManager;
	MMAssistantApplication app;
	Context context;
	/**
	 * Created during construction, before onCreate fills in the fields the binder reads, so binder
	 * calls need onCreate to have run.
	 */
	private final DownloadServiceStub binder = new DownloadServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.info(TAG, "oncreate", true);
		context = this;
		// the download tasks write into this folder
		StorageUtils2.createDownloadDir();
		downloadManager = new DownloadManager2(this);
		app = (MMAssistantApplication) getApplicationContext();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.downloadManager = null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		downloadManager.stopManaging();
		return super.onUnbind(intent);
	}

}
