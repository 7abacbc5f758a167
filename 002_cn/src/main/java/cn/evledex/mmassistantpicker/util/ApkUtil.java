/*
 * Static helpers built on the package manager. They check whether a package name, or the package
 * inside an APK file, is installed; launch an installed app; hand an APK file to the system
 * installer; compare dotted version strings; and list installed apps as AppInfo records.
 * isApkInstalled builds on getPackageNameByPath, and the other methods stand alone.
 */
package cn.evledex.mmassistantpicker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.evledex.mmcommon.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 和APK操作相关的工具类 内有步骤分析和检测APK是否安装等
 **/
public class ApkUtil {
	
	/**
	 * 检测指定包名的应用是否安装
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isInstalled(Context context, String packageName) {
		// Starts as true and flips to false only when the lookup throws NameNotFoundException.
		// GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their data.
		boolean isInstalled = true;
		try {
			PackageManager pm = context.getPackageManager();
			pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			// 未安装时
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * 检测APK是否安装
	 * 
	 * @param context
	 * @param apkPath
	 * @return
	 */
	public static boolean isApkInstalled(Context context, String apkPath) {
		boolean isInstalled = true;// 默认安装上
		// Reads the package name from the archive itself. An unreadable file yields an empty
		// string, which is then looked up like any other name.
		String pkgName = getPackageNameByPath(context, apkPath);
		try {
			PackageManager pm = context.getPackageManager();
			pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);// 得到包信息
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;// 未安装时
		}
		return isInstalled;
	}

	/**
	 * 打开Apk
	 */
	public static void openApk(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent i = pm.getLaunchIntentForPackage(packageName);
		// A package with no launcher activity gives a null intent, and then nothing is started.
		if (i != null) {
			context.startActivity(i);
		}
	}

	/**
	 * 传入 包所在路径
	 * @param context
	 * @param path
	 * @return the package name of the apk.<br>
	 *         if can't get the package, return "".
	 */
	public static String getPackageNameByPath(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		// Parses the archive file directly, so the APK does not have to be installed.
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		if (pkgInfo == null) {
			return "";
		} else {
			return pkgInfo.packageName;
		}
	}

	/**
	 * 通过系统安装器安装本地APK
	 * @param context
	 * @param path
	 */
	public static void installLocalAPK(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setClassName("com.android.packageinstaller",
				"com.android.packageinstaller.PackageInstallerActivity");
		// Targets the stock installer activity first. If that activity does not resolve on this
		// device, the component is cleared so the intent becomes implicit and any handler for the
		// APK MIME type can take it. The context must be an Activity, because the result is
		// requested with code 1001.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent.setComponent(null);
		}
		((Activity) context).startActivityForResult(intent, 1001);
	}

	/**
	 * Returns true only when newVersion is strictly higher, comparing dot-separated numeric parts
	 * from the left. '1.10' vs '1.9' gives 10 > 9, so true. '1.2.3' vs '1.2' matches two parts and
	 * then runs past the end of the old list, so true. '1.2' vs '1.2' and '1.2' vs '1.2.3' both
	 * give false. A non-numeric part ends the comparison with false.
	 */
	public static boolean compareVersion(String newVersion, String oldVersion) {
		boolean result = false;
		if (newVersion == null || newVersion.equals("")) {
			return false;
		}
		String[] nVers = newVersion.split("\\.");
		String[] oVers = oldVersion.split("\\.");
		int nLength = nVers.length;
		int oLength = oVers.length;
		for (int i = 0; i < nLength; i++) {
			if (oLength > i) {
				try {
					int nVer = Integer.parseInt(nVers[i]);
					int oVer = Integer.parseInt(oVers[i]);
					// 第一个不同的版本段决定结果
					if (nVer != oVer) {
						result = nVer > oVer;
						break;
					}
				} catch (NumberFormatException e) {
					result = false;
					break;
				}
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 获取应用程序列表
	 * 
	 * @param context
	 *            上下文对象
	 * @param isThirdPart
	 *            是否只获取第三方(非系统)应用程序
	 * @return 手机中应用程序的信息
	 */
	public static ArrayList<AppInfo> getInstalledApplication(Context context,boolean isThirdPart) {
		ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			
			// With isThirdPart false, every package passes; with true, only packages without
			// FLAG_SYSTEM pass.
			if (!isThirdPart || 
					(isThirdPart && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0))) { 
				AppInfo tmpInfo = new AppInfo();
				tmpInfo.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());
				tmpInfo.setPackageName(packageInfo.packageName);
				tmpInfo.setVersionName(packageInfo.versionName);
				tmpInfo.setVersionCode(packageInfo.versionCode);
				tmpInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(pm));
				// The size is the length in bytes of the installed APK file at sourceDir.
				tmpInfo.setFileSize(new File(packageInfo.applicationInfo.sourceDir).length());
				appInfos.add(tmpInfo);
			}
		}
		return appInfos;
	}
}
