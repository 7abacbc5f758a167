/*
 * Server side of the download-task Binder interface: remote calls arrive in onTransact, which
 * checks the interface token, unpacks any AppInfo argument and invokes the matching abstract
 * IDownloadService method on the subclass. asInterface picks the caller's side, returning the
 * local object when the binder lives in the same process and a DownloadServiceProxy otherwise, so
 * proxy and stub must agree on the descriptor and the transaction codes.
 */
package cn.evledex.mmassistantphone.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.evledex.mmcommon.model.AppInfo;

/**
 * 下载任务管理Binder类
 */
public abstract class DownloadServiceStub extends Binder implements IDownloadService {

	private static final String DESCRIPTOR = "cn.evledex.mmassistantphone.service.IDownloadService";

	public DownloadServiceStub() {
		// Registers this object under DESCRIPTOR so queryLocalInterface finds it for same-process
		// callers.
		this.attachInterface(this, DESCRIPTOR);
	}
	
	
	public static IDownloadService asInterface(IBinder obj) {
		if (obj == null) {
			// A null binder yields null rather than a proxy.
			return null;
		}

		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null)) && (iin instanceof IDownloadService)) {
			return ((IDownloadService) iin);
		}

		return new DownloadServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

		// Codes 1 to 9 map to startManage, addTask, resumeDownload, pauseDownload, retryDownload,
		// stopAll, resumeAll, pauseAll and deleteTask; any other code falls through to Binder's
		// default handling.
		switch (code) {

		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case 2: {
			data.enforceInterface(DESCRIPTOR);
			AppInfo appInfo;
			// An AppInfo argument is preceded by an int flag: 0 means null, anything else means
			// the parcelable follows.
			if (0 != data.readInt()) {
				appInfo = AppInfo.CREATOR.createFromParcel(data);
			} else {
				appInfo = null;
			}
			addTask(appInfo);
			reply.writeNoException();
			return true;
		}
		case 3: {
			data.enforceInterface(DESCRIPTOR);
			AppInfo appInfo;
			if (0 != data.readInt()) {
				appInfo = AppInfo.CREATOR.createFromParcel(data);
			} else {
				appInfo = null;
			}
			resumeDownload(appInfo);
			reply.writeNoException();
			return true;
		}

		case 4: {
			data.enforceInterface(DESCRIPTOR);
			AppInfo appInfo;
			if (0 != data.readInt()) {
				appInfo = AppInfo.CREATOR.createFromParcel(data);
			} else {
				appInfo = null;
			}
			pauseDownload(appInfo);
			reply.writeNoException();
			return true;
		}
		case 5: {
			data.enforceInterface(DESCRIPTOR);
			AppInfo appInfo;
			if (0 != data.readInt()) {
				appInfo = AppInfo.CREATOR.createFromParcel(data);
			} else {
				appInfo = null;
			}
			retryDownload(appInfo);
			reply.writeNoException();
			return true;
		}
		case 1: {
			data.enforceInterface(DESCRIPTOR);
			startManage();
			reply.writeNoException();
			return true;
		}
		case 6: {
			data.enforceInterface(DESCRIPTOR);
			stopAll();
			reply.writeNoException();
			return true;
		}
		case 7: {
			data.enforceInterface(DESCRIPTOR);
			resumeAll();
			reply.writeNoException();
			return true;
		}
		case 8: {
			data.enforceInterface(DESCRIPTOR);
			pauseAll();
			reply.writeNoException();
			return true;
		}
		case 9: {
			data.enforceInterface(DESCRIPTOR);
			AppInfo appInfo;
			if (0 != data.readInt()) {
				appInfo = AppInfo.CREATOR.createFromParcel(data);
			} else {
				appInfo = null;
			}
			deleteTask(appInfo);
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}

}
