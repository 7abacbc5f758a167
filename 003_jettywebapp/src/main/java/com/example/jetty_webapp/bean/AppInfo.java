package com.example.jetty_webapp.bean;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AppInfo implements Serializable
{

	public static final long serialVersionUID = 1L;

	@Expose
	public String appName;

	public Drawable appIcon;

	@Expose
	public String downloadUrl;

	@Expose
	public String path; // 安装包路径

	@Expose
	public long fileSize; // 文件大小

	@Expose
	public String packageName; // 包名

	@Expose
	public int versionCode; // 版本号

	@Expose
	public String versionName;

	@Expose
	public String type; // apk

	public String oneLevel;

	@Expose
	public String iconUrl;

	@Expose
	public String dataId;

	/**
	 * The id the phone's APK file is named by (<caid>_<version>.apk), which the download link names.
	 */
	@Expose
	public String caid;

	@Expose
	public String bundleName;
	
	public String cityName;

	/**
	 * 表id号
	 */
	public int id;

	@Override
	public Object clone()
	{
		// Copies only icon, name, size, package, path, version and type fields plus downloadUrl and caid;
		// dataId, iconUrl, bundleName, oneLevel, cityName and id keep their defaults.
		AppInfo cloneObjec = new AppInfo();
		cloneObjec.appIcon = appIcon;
		cloneObjec.appName = appName;
		cloneObjec.fileSize = fileSize;
		cloneObjec.packageName = packageName;
		cloneObjec.path = path;
		cloneObjec.versionCode = versionCode;
		cloneObjec.versionName = versionName;
		cloneObjec.type = type;
		cloneObjec.downloadUrl = downloadUrl;
		cloneObjec.caid = caid;
		return cloneObjec;
	}

}
