/*
 * Describes one finished download by id, apk path, finish time and app id. It also holds an
 * attached app object as Object, which is cast to AppInfo when it is read.
 */
package cn.evledex.mmcommon.model;

import java.util.Date;

public class DownloadRecord {
	
	private int id;
	private String apkPath;
	private Date finishTime;
	private int appId;
	private Object appInfo;
	
	public String buildPath(){
		// Returns "" when no app object is attached; otherwise the cast needs an AppInfo, and any
		// other type throws ClassCastException.
		return appInfo==null?"":((AppInfo)appInfo).getPath();
	}
	
	@Override
    public boolean equals(Object o) {
        if (null == o)
            return false;
        if (!(o instanceof DownloadRecord))
            return false;
        DownloadRecord l = (DownloadRecord) o;
        // Identity is the id alone, so records with the same id but different paths compare equal.
        return l.getId() == this.id;
	}
	
	public String getApkPath() {
		return apkPath;
	}
	public int getAppId() {
		return appId;
	}
	public AppInfo getAppInfo() {
		return (AppInfo) appInfo;
	}
	public Date getFinishTime() {
		return finishTime;
	}
	public int getId() {
		return id;
	}
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public void setAppInfo(Object appInfo) {
		this.appInfo = appInfo;
	}
	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}
	public void setId(int id) {
		this.id = id;
	}
    
    @Override
	public String toString() {
    	return "id="+this.getId()+" apkPath="+this.apkPath+" finishTime="+this.getFinishTime()+" appid="+this.getAppId()+" appInfo="+this.getAppInfo();
	}
}
