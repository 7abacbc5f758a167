/*
 * Download control contract for bound clients: per-app calls take an AppInfo, the others act on
 * all tasks, and each may throw RemoteException when the binder call fails.
 */
package cn.evledex.mmassistantphone.service;

import android.os.IInterface;
import android.os.RemoteException;

import cn.evledex.mmcommon.model.AppInfo;

public interface IDownloadService extends IInterface {

	void startManage() throws RemoteException;

	void resumeDownload(AppInfo info) throws RemoteException;

	void stopAll() throws RemoteException;

	void pauseDownload(AppInfo info) throws RemoteException;

	void resumeAll() throws RemoteException;

	void retryDownload(AppInfo info) throws RemoteException;

	void pauseAll() throws RemoteException;

	void addTask(AppInfo info) throws RemoteException;

	void deleteTask(AppInfo info) throws RemoteException;

}
