/*
 * Pairs an AppInfo with its string progress map and bases equality and hashing only on the app's
 * downloadUrl, so hash-based collections treat entries with the same URL as one.
 */
package cn.evledex.mmassistantpicker.bean;

import cn.evledex.mmcommon.model.AppInfo;

import java.util.HashMap;

/***********************************************************
 * 下载信息
 **********************************************************/
public class DownloadInfo {
	public AppInfo appInfo; // AppInfo类型，记录了应用的信息。

	// HashMap类型的下载状态，KEY有6种：URL（下载URL）、DOWNLOADSIZE（已下载大小）、
	// TOTALSIZE（文件总大小）、SPEED（下载速度）、PROGRESS（下载百分比）、IS_PAUSED（是否暂停）
	private HashMap<Integer, String> download;

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public HashMap<Integer, String> getDownload() {
		return download;
	}

	public void setDownload(HashMap<Integer, String> download) {
		this.download = download;
	}

	public DownloadInfo(AppInfo appInfo, HashMap<Integer, String> download) {
		this.appInfo = appInfo;
		this.download = download;
	}

	public DownloadInfo() {
	}


	/**
	 * Any exception, such as a null appInfo on either side or a null URL on the other object, is
	 * caught and printed, and the result stays false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o != null && o instanceof DownloadInfo) {
			try {
				String str1 = ((DownloadInfo) o).getAppInfo().downloadUrl;
				String str2 = getAppInfo().downloadUrl;
				isEqual = str1.equals(str2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// Returns 0 when there is no app or URL, otherwise the hash of the URL, the same field
		// equals compares.
		if (appInfo == null || appInfo.downloadUrl == null) {
			return 0;
		}
		return appInfo.downloadUrl.hashCode();
	}
}
