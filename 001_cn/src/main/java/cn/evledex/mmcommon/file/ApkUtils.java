/*
 * Derives local APK file names from an AppInfo, using caid-based names when a caid exists and
 * otherwise the name in the download URL. Also checks whether any network is connected or
 * connecting.
 */
package cn.evledex.mmcommon.file;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.evledex.mmcommon.model.AppInfo;

import java.util.UUID;

public class ApkUtils {

	/**
	 * 返回apk存放名字
	 */
	public static String getApkFileName(AppInfo appInfo) {
		// With a caid the name is caid plus ".apk", e.g. "123.apk"; without one it comes from the
		// download URL.
		String apkName = TextUtils.isEmpty(appInfo.getCaid()) ? extractFileName(appInfo.getDownloadUrl()) : new StringBuilder(String.valueOf(appInfo.getCaid())).append(".apk").toString();
		return apkName;
	}

	/**
	 * 从下载url中提取文件名
	 */
	public static String extractFileName(String url) {
		String fileName = null;
		// A '?' at index 0 or 1 is ignored, so only a query after the second character is cut off,
		// e.g. ".../app.apk?x=1" gives "app.apk".
		int index = url.lastIndexOf('?');
		if (index > 1) {
			fileName = url.substring(url.lastIndexOf('/') + 1, index);
		} else {
			fileName = url.substring(url.lastIndexOf('/') + 1);
		}
		// An empty name, as for a URL ending in '/', is replaced with a random UUID plus ".apk".
		if (fileName == null || "".equals(fileName.trim())) {
			fileName = UUID.randomUUID() + ".apk";
		}
		return fileName;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// A network that is still CONNECTING counts as available; the first such entry
					// returns true.
					if (info[i].getState() == NetworkInfo.State.CONNECTED
							|| info[i].getState() == NetworkInfo.State.CONNECTING) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 返回apk存放名字
	 */
	public static String getVersionedApkFileName(AppInfo appInfo) {
		String versionedFileName = null;
		// With a caid, the version goes after an underscore, preferring the new version name when
		// one is set. For example, caid 123 with new version "2.0" gives "123_2.0.apk". Without a
		// caid, the unversioned name from the URL is used.
		if (TextUtils.isEmpty(appInfo.getCaid())) {
			versionedFileName = extractFileName(appInfo.getDownloadUrl());
		} else {
			if (""
					.equals(appInfo.getNewVersionName())
					|| appInfo.getNewVersionName() == null) {
				versionedFileName = new StringBuilder(
						String.valueOf(appInfo.getCaid())).append("_")
						.append(appInfo.getVersionName()).append(".apk").toString();
			} else {
				versionedFileName = new StringBuilder(
						String.valueOf(appInfo.getCaid())).append("_")
						.append(appInfo.getNewVersionName()).append(".apk").toString();
			}
		}
		return versionedFileName;
	}
}
