/*
 * Pairs an AppInfo with a map from integer keys to strings. Equality is decided by the AppInfo
 * alone.
 */
package cn.evledex.mmcommon.model;

import java.util.HashMap;

public class DownloadInfo {

	private AppInfo appInfo;
	private HashMap<Integer,String> download;
	
	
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

	public DownloadInfo(AppInfo appInfo,HashMap<Integer,String> download) {
		this.appInfo = appInfo;
		this.download = download;
	}


	@Override
	public boolean equals(Object o) {
		// The download map plays no part in equality, so two entries for the same app with
		// different maps compare equal.
		return ((DownloadInfo) o).getAppInfo().equals(appInfo);
	}
}
