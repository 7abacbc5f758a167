/*
 * Extends AppInfo with a bundle name and a city name. The copying constructor builds one from an
 * existing AppInfo, so the two extra fields travel with that app's data.
 */
package cn.evledex.mmcommon.model;

import com.google.gson.annotations.Expose;

public class BundleAppInfo extends AppInfo{
	@Expose
	public String bundleName;
	public String cityName;
	

	/**
	 * Copies the app's values through the setters; dataId and userId are read directly as fields.
	 */
	public BundleAppInfo(AppInfo app, String bundleName,String cityName) {
		this.bundleName = bundleName;
		this.cityName = cityName;
		this.setAppName(app.getAppName());
		this.setPackageName(app.getPackageName());
		this.setCaid(app.getCaid());
		this.setDownloadUrl(app.getDownloadUrl());
		this.setIconUrl(app.getIconUrl());
		this.setVersionName(app.getVersionName());
		this.setType(app.getType());
		this.setFileSize(app.getFileSize());
		this.setDataId(app.dataId);
		this.setUserId(app.userId);
	}
	
	public BundleAppInfo(){
		
	}
	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	@Override
	public String toString() {
		// Prints the two bundle fields first, then the text of AppInfo.toString().
		return "BundleAppInfo{" +
				"bundleName='" + bundleName + '\'' +
				", cityName='" + cityName + '\'' +
				", " + super.toString() +
				'}';
	}
}
