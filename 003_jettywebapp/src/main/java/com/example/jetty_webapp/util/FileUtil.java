/*
 * Handles the app's file work: listing .apk files in the download folder as DownloadableFileBean
 * entries, turning byte counts into B/KB/MB/GB text, reading name, icon, package and version from
 * an APK file that is not installed, and mapping a requested file name to a path in one of two
 * fixed folders. getPathByFile depends on isInsideDir, and returns null for any name whose
 * canonical path falls outside the chosen folder. The methods share no state.
 */
package com.example.jetty_webapp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.example.jetty_webapp.bean.AppInfo;
import com.example.jetty_webapp.bean.DownloadableFileBean;
import com.example.jetty_webapp.constance.C;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * 文件操作类
 */
public class FileUtil {
	/**
	 * Creates the download folder when it is missing, so the folder exists afterwards even if the
	 * list is empty; a null from listFiles, as for a non-directory or an I/O error, gives an empty
	 * list.
	 */
	public static List<DownloadableFileBean> getDownloadableApkFiles(ServletContext context) {
		List<DownloadableFileBean> ret = new ArrayList<DownloadableFileBean>();
		File directory = new File(C.DOWNLOADABLE_DIR);
		
		if (directory.exists() == false) {
			directory.mkdirs();
		}
		File[] subFiles = directory.listFiles();
		if (subFiles == null) {
			return ret;
		}
		for (File subFile : subFiles) {
			String name = subFile.getName();
			// The match ignores case and surrounding spaces; e.g. "Game.APK" gives name "Game",
			// fullName "Game.APK", subfix ".apk", and the size in bytes.
			if (name.trim().toLowerCase().endsWith(".apk")) {
				DownloadableFileBean bean = new DownloadableFileBean();
				bean.name = name.substring(0, name.lastIndexOf("."));
				bean.fullName = name;
				bean.subfix = ".apk";
				bean.size = subFile.length();
				ret.add(bean);
			}
		}
		return ret;
	}

	/**
	 * 返回匹配后的文件大小
	 * 
	 * @param length
	 *            要转换的文件大小
	 * @return
	 */
	public static String formatSize(long length) {
		String result = null;
		// Picks the largest unit the length reaches and keeps one decimal; e.g. 1536 bytes is
		// 1536/1024 = 1.5, giving "1.5KB", while 500 stays "500.0B". 1024 cubed still fits in an
		// int, so sub_gb does not overflow.
		int size = 1024;
		int sub_mb = size * size;
		int sub_gb = size * size * size;
		DecimalFormat df = new DecimalFormat("#0.0");
		if (length >= sub_gb) {
			float f = (float) length / sub_gb;
			result = df.format(f) + "GB";
		} else if (length >= sub_mb) {
			float f = (float) length / sub_mb;
			result = df.format(f) + "MB";
		} else if (length >= size) {
			float f = (float) length / size;
			result = df.format(f) + "KB";
		} else {
			result = df.format((float) length) + "B";
		}
		return result;
	}

	/**
	 * Returns null when the file is missing, when its path lacks an .apk suffix (checked without
	 * regard to case), or when any reflective or resource step below throws.
	 */
	public static AppInfo getApkFileInfo(Context ctx, String apkFilePath) {
		System.out.println(apkFilePath);
		File apkFile = new File(apkFilePath);
		if (!apkFile.exists() || !apkFilePath.toLowerCase().endsWith(".apk")) {
			System.out.println("文件路径不正确");
			return null;
		}
		final String PATH_PackageParser = "android.content.pm.PackageParser";
		AppInfo appInfoData = null;
		try {
			String PATH_AssetManager = "android.content.res.AssetManager";
			// PackageParser and its parsePackage(File, String, DisplayMetrics, int) overload are
			// reached by reflection because they are hidden platform API; if the running platform
			// lacks this constructor or signature, the exception reaches the catch below and the
			// method returns null.
			Class pkgParserCls = Class.forName(PATH_PackageParser);
			Class[] typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Constructor pkgParserCt = pkgParserCls.getConstructor(typeArgs);
			Object[] valueArgs = new Object[1];
			valueArgs[0] = apkFilePath;
			Object pkgParser = pkgParserCt.newInstance(valueArgs);
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			Method pkgParser_parsePackageMtd = null;
			Object pkgParserPkg = null;
			pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", File.class,
					String.class, DisplayMetrics.class, int.class);
			Object[] valueArgsObject = new Object[4];
			valueArgsObject[0] = new File(apkFilePath);
			valueArgsObject[1] = apkFilePath;
			valueArgsObject[2] = metrics;
			valueArgsObject[3] = 0;
			pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgsObject);
			if (pkgParserPkg == null) {
				return null;
			}
			// 应用程序信息包括如下代码
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
			if (appInfoFld.get(pkgParserPkg) == null) {
				return null;
			}
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
			// A new AssetManager with only this APK added backs a new Resources object, so
			// info.icon and info.labelRes resolve against the APK's own resources rather than this
			// app's; the display metrics and configuration are taken from ctx.
			Class assetMagCls = Class.forName(PATH_AssetManager);
			Object assetMag = assetMagCls.newInstance();
			typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",
					typeArgs);
			valueArgs = new Object[1];
			valueArgs[0] = apkFilePath;
			assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
			Resources res = ctx.getResources();
			typeArgs = new Class[3];
			typeArgs[0] = assetMag.getClass();
			typeArgs[1] = res.getDisplayMetrics().getClass();
			typeArgs[2] = res.getConfiguration().getClass();
			Constructor resCt = Resources.class.getConstructor(typeArgs);
			valueArgs = new Object[3];
			valueArgs[0] = assetMag;
			valueArgs[1] = res.getDisplayMetrics();
			valueArgs[2] = res.getConfiguration();
			res = (Resources) resCt.newInstance(valueArgs);
			appInfoData = new AppInfo();
			
			appInfoData.path = apkFilePath;
			appInfoData.fileSize =apkFile.length();
			if (info != null) {
				if (info.icon != 0) {
					Drawable icon = res.getDrawable(info.icon);
					appInfoData.appIcon = icon;
				}
				if (info.labelRes != 0) {
					CharSequence neme = res.getText(info.labelRes);
					appInfoData.appName = (String) neme;
				}else{
					// Without a label resource the file name minus its last extension is used,
					// e.g. "demo.apk" gives "demo".
					String apkName = apkFile.getName();
					appInfoData.appName = apkName.substring(0,apkName.lastIndexOf("."));
				}
				String pkgName = info.packageName;
				appInfoData.packageName = pkgName;
				// Version name and code come from a separate getPackageArchiveInfo call on the
				// same file; if it returns null those fields keep their defaults.
				PackageManager pm = ctx.getPackageManager();
				PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFilePath,
						PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					appInfoData.versionName = packageInfo.versionName;
					appInfoData.versionCode = packageInfo.versionCode;
				}
			} else {
				appInfoData = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			appInfoData = null;
		}
		return appInfoData;
	}

	public static String getPathByFile(String fileName) {
		// "M_ZhuShou.apk" and "M_Deamon.apk" are looked up in the picker folder, where the phone keeps
		// them; every other name goes to the apk folder.
		String baseDir = "M_ZhuShou.apk".equals(fileName) || C.DEAMON_FILE_NAME.equals(fileName)?C.PICKER_DIR:C.DOWNLOADABLE_DIR;
		String path = baseDir + fileName;
		return isInsideDir(baseDir, path) ? path : null;
	}

	private static boolean isInsideDir(String dir, String path) {
		try {
			// Canonical paths resolve ".." segments and symbolic links before the prefix test, so
			// a name like "../x.apk" gives false; an IOException while resolving also gives false.
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as ".../MMAssistant/apkX" from
			// matching, and an empty name, which resolves to the folder itself, is rejected too.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
