/*
 * Pairs an AppInfo with a map from integer keys to strings. Two instances count as equal when
 * their AppInfo objects are equal.
 */
package cn.evledex.mmcommon.model;

import java.util.HashMap;

public class DownloadInfo {
	
	private AppInfo appInfo;
	private HashMap<Integer, String> download;
	
	public DownloadInfo(AppInfo appInfo,HashMap<Integer, String> download){
		this.appInfo=appInfo;
		this.download=download;
	}
	
	@Override
    public boolean equals(Object o) {
	   if (!(o instanceof DownloadInfo)) {
		   return false;
	   }
	   DownloadInfo downloadInfo = (DownloadInfo) o;
	   // The map is not compared, and the other instance's appInfo must be non-null or this call
	   // throws NullPointerException.
	   return downloadInfo.getAppInfo().equals(appInfo);
	}
	
	public AppInfo getAppInfo() {
		return appInfo;
	}
	public HashMap<Integer, String> getDownload() {
		return download;
	}
	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	public void setDownload(HashMap<Integer, String> download) {
		this.download = download;
	}
	
}
