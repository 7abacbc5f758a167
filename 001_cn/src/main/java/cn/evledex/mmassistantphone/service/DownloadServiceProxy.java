package cn.evledex.mmassistantphone.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.evledex.mmcommon.model.AppInfo;

/**
 * IDownloadService over a binder of another process. Each call writes the descriptor and its
 * arguments with the codes that DownloadServiceStub.onTransact reads.
 */
class DownloadServiceProxy implements IDownloadService {

	private static final String DESCRIPTOR = "cn.evledex.mmassistantphone.service.IDownloadService";

	private final IBinder remote;

	DownloadServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/**
	 * A null info is sent as a single 0, any other as 1 followed by the parcelled AppInfo.
	 */
	private void call(int code, AppInfo info, boolean hasInfo) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (hasInfo) {
				if (info != null) {
					data.writeInt(1);
					info.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
			}
			remote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void startManage() throws RemoteException {
		call(1, null, false);
	}

	@Override
	public void addTask(AppInfo info) throws RemoteException {
		call(2, info, true);
	}

	@Override
	public void resumeDownload(AppInfo info) throws RemoteException {
		call(3, info, true);
	}

	@Override
	public void pauseDownload(AppInfo info) throws RemoteException {
		call(4, info, true);
	}

	@Override
	public void retryDownload(AppInfo info) throws RemoteException {
		call(5, info, true);
	}

	@Override
	public void stopAll() throws RemoteException {
		call(6, null, false);
	}

	@Override
	public void resumeAll() throws RemoteException {
		call(7, null, false);
	}

	@Override
	public void pauseAll() throws RemoteException {
		call(8, null, false);
	}

	@Override
	public void deleteTask(AppInfo info) throws RemoteException {
		call(9, info, true);
	}
}
