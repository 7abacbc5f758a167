package com.talrilio.util.system;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.evledex.mmcommon.model.AppInfo;

public class PackageManagerUtil {

	/**
	 * True when the file is an APK that the package manager can read.
	 */
	public static boolean isApkAvailable(Context context, String path) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	/**
	 * The installed packages, system ones too when includeSystem is set.
	 */
	public static List<AppInfo> getInstalledApplication(Context context, boolean includeSystem) {
		PackageManager pm = context.getPackageManager();
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (PackageInfo pkg : pm.getInstalledPackages(0)) {
			boolean system = pkg.applicationInfo != null
					&& (pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (includeSystem || !system) {
				AppInfo app = new AppInfo();
				app.setPackageName(pkg.packageName);
				app.setVersionName(pkg.versionName);
				app.setVersionCode(pkg.versionCode);
				apps.add(app);
			}
		}
		return apps;
	}
}
