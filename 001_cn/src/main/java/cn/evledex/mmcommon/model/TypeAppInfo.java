/*
 * Extends AppInfo with a one-level category string; its copying constructor takes over a chosen
 * subset of another AppInfo's fields.
 */
package cn.evledex.mmcommon.model;

public class TypeAppInfo extends AppInfo {
	@com.google.gson.annotations.Expose
	public String oneLevel;
	
	
	public TypeAppInfo() {
	}
	/**
	 * 初始化TypeAppInfo
	 * @param appInfo
	 *        AppInfo对象
	 * @param oneLevel
	 *        一级分类对象
	 * @param isNeedId
	 *        是否需要Id对象
	 */
	public TypeAppInfo(AppInfo appInfo, String oneLevel, boolean isNeedId) {
		setAppName(appInfo.getAppName());
		setPackageName(appInfo.getPackageName());
		// When isNeedId is true, the source's dataId goes into caid, and because dataId is also
		// copied below, both then hold the same value. Fields not copied here keep whatever the
		// no-argument construction left in them.
		setCaid(isNeedId?appInfo.getDataId() : appInfo.getCaid());
		setDownloadUrl(appInfo.getDownloadUrl());
		setIconUrl(appInfo.getIconUrl());
		setVersionName(appInfo.getVersionName());
		setType(appInfo.getType());
		setFileSize(appInfo.getFileSize());
		setOneLevel(oneLevel);
		
		setDataId(appInfo.dataId);
		setUserId(appInfo.userId);
	}
	
	public String getOneLevel() {
		return oneLevel;
	}
	
	public void setOneLevel(String oneLevel) {
		this.oneLevel = oneLevel;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TypeAppInfo{");
		builder.append("oneLevel='").append(oneLevel).append("', ");
		builder.append(super.toString()).append("}");
		return builder.toString();
	}
}
