/*
 * Process-wide holder of the bound download service: Android delivers binding events here, the
 * binder is wrapped into IDownloadService, management is started, and an optional callback is told
 * of connect and disconnect.
 */
package cn.evledex.mmassistantphone.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * 跟任务下载服务连接类
 */
public class DownloadServiceConnection implements ServiceConnection {
	
	static DownloadServiceConnection instance;
	
	Context context;
	
	IDownloadService service;
	
	ConnectionCallback callback;
	
	private DownloadServiceConnection(Context context){
		this.context = context;
	}
	
	/**
	 * Lazily creates the single instance; later calls ignore their context and keep the first one.
	 */
	public static DownloadServiceConnection getInstance(Context context){
		if(instance == null){
			instance = new DownloadServiceConnection(context);
		}
		return instance;
	}

	public IDownloadService getService() {
		return service;
	}

	public void setCallback(ConnectionCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = DownloadServiceStub.asInterface(binder);
		
		try {
			service.startManage();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(callback != null){
			callback.onConnected();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared so getService returns null while the service is gone.
		service = null;
		if(callback != null){
			callback.onDisconnected();
		}
	}

}
