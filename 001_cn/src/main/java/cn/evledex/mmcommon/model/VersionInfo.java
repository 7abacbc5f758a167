/*
 * Holds one app version's details as a mix of public fields and private m-prefixed fields with
 * accessors. An int overload turns a 0 or 1 flag into the forced-update boolean.
 */
package cn.evledex.mmcommon.model;

import java.util.Date;

public class VersionInfo {
	public String Id;
	public String VersionCode;//版本整数代码
	
	private String mVersion;//版本名称，用于显示
	private boolean mIsForcedUpdates;
	private String mUrl;
	private String mOS;
	private String mType;
	public String DownloadURL;//apk下载地址 
	public String Remark;//版本备注 
	public int IsCurrent;
	public Date CreateTime;
	public String CreateUserId;
	private String mDescription;
	
	
	public String getDescription() {
		return mDescription;
	}
	
	public String getOS() {
		return mOS;
	}
	
	public String getType() {
		return mType;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public String getVersion() {
		return mVersion;
	}
	
	public boolean isForcedUpdates() {
		return mIsForcedUpdates;
	}
	
	public void setDescription(String description) {
		this.mDescription = description;
	}
	
	public void setIsForcedUpdates(boolean isForcedUpdates) {
		this.mIsForcedUpdates = isForcedUpdates;
	}
	
	/**
	 * 设置对象的强制更新状态
	 * @param isForcedUpdates
	 *        强制更新状态0为非强制性更新，1为强制性更新
	 */
	public void setIsForcedUpdates(int isForcedUpdates) {
		// Only 1 and 0 change the flag; any other number leaves the current value, so calling with
		// 2 after a true setting keeps it true.
		if (isForcedUpdates == 1) {
			mIsForcedUpdates = true;
		} else if (isForcedUpdates == 0) {
			mIsForcedUpdates = false;
		}
		
	}
	public void setOS(String os) {
		this.mOS = os;
	}
	
	public void setType(String type) {
		this.mType = type;
	}
	
	public void setUrl(String url) {
		this.mUrl = url;
	}
	
	public void setVersion(String version) {
		this.mVersion = version;
	}

	@Override
	public String toString() {
		// Only the five private fields mOS, mType, mVersion, mIsForcedUpdates and mUrl appear; the
		// public fields and the description are not printed.
		return "Version [mOS=" + mOS + ", mType=" + mType + ", mVersion="
				+ mVersion + ", mIsForcedUpdates=" + mIsForcedUpdates
				+ ", mUrl=" + mUrl + "]"; 
	}
}
