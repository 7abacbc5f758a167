package cn.evledex.mmcommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.evledex.mmcommon.model.AppInfo;

import java.util.UUID;

public class NetworkUtils {

	/**
	 * A CONNECTING network also counts, so true does not guarantee that traffic can flow yet.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			NetworkInfo[] info = cwjManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED || info[i].getState() == NetworkInfo.State.CONNECTING) {
						isAvailable = true;
						break;
					}
				}
			}
		}
		return isAvailable;
	}
	/** 
	 * 从url获取一个文件名 
	 * @param url
	 * @return 
	 */
	public static String getFileNameFromUrl(String url) {
		String fileName = "";
		int bx = url.indexOf('?');
		if (bx > 1) {
			fileName = url.substring(url.lastIndexOf('/', bx) + 1, bx);
		} else {
			fileName = url.substring(url.lastIndexOf('/') + 1);
		}
		// An empty name, such as from a URL ending in '/', becomes a random UUID plus ".apk".
		if (fileName == null || "".equals(fileName.trim())) {// 如果获取不到文件名称
			fileName = UUID.randomUUID() + ".apk";// 默认取一个文件名
		}
		return fileName;
	}
	
	/** 
	 * 获取一个文件名,格式为:caid.apk 
	 * @param appInfo 
	 * @return String 
	 */
	public static String getFileNameFromAppDataId(AppInfo appInfo) {
		// When caid is empty, the name comes from the download URL, which must then be non-null.
		if (!TextUtils.isEmpty(appInfo.getCaid())) {
			return appInfo.getCaid() + ".apk";
		} else { // 如果没有名称
			return getFileNameFromUrl(appInfo.getDownloadUrl());
		}
	}
	
	/** 
	 * 获取一个文件名,格式为:caid_版本名.apk
	 * @param appInfo
	 * @return String 
	 */
	public static String getFileNameFromAppDataIdAndVersionName(AppInfo appInfo) {		
		if (!TextUtils.isEmpty(appInfo.getCaid())) {// 如果caid 不为空，
			// The new version name wins when present; otherwise versionName is used. For example,
			// caid "12" with versionName "2.0" gives "12_2.0.apk".
			if (("").equals(appInfo.getNewVersionName()) || null == appInfo.getNewVersionName()) {
				return appInfo.getCaid() + "_" + appInfo.getVersionName() + ".apk";
			} else {
				return appInfo.getCaid() + "_" + appInfo.getNewVersionName() + ".apk";
			}
		} else { // 如果没有名称
			return getFileNameFromUrl(appInfo.getDownloadUrl());
		}
	}	
}
