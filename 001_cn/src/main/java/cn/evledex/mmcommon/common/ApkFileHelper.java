/*
 * Helpers for APK and plain files, all static and sharing no state. parseApkInfo reads an
 * archive's package info and builds a Resources bound to that archive through a reflectively
 * created AssetManager. It uses that Resources to resolve the icon and label, then fills an
 * AppInfo with them plus file size, package name and version. formatFileSize renders byte counts
 * for display, and readCsv and writeCsv wrap CsvReader and CsvWriter over file streams. The
 * remaining methods are thin File wrappers for renaming, checking and listing.
 */
package cn.evledex.mmcommon.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import cn.evledex.mmcommon.csv.CsvReader;
import cn.evledex.mmcommon.csv.CsvWriter;
import cn.evledex.mmcommon.model.AppInfo;

import com.talrilio.util.text.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

@SuppressWarnings("unchecked")
public class ApkFileHelper {
	private static final String TAG = ApkFileHelper.class.getSimpleName();

	/**
	 * 解析apk文件获取基本信息
	 */
	public static AppInfo parseApkInfo(Context context, String path) {
		AppInfo appInfo = null;
		System.out.println(path);
		File apkFile = new File(path);
		// Returns null without throwing when the path does not exist or lacks an .apk suffix; the
		// suffix check ignores letter case, so "/sdcard/a.APK" passes.
		if (!apkFile.exists() || !path.toLowerCase().endsWith(".apk")) {
			System.out.println("文件路径不正确");
			return appInfo;
		}

		String PATH_AssetManager = "android.content.res.AssetManager";
		try {
			// The archive's manifest, read by the package manager (the hidden PackageParser that
			// older releases offered is gone from current ones).
			PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
			// Archives the package manager cannot parse give null here, so the method returns null
			// rather than failing.
			if (archiveInfo == null || archiveInfo.applicationInfo == null) {
				return appInfo;
			}
			ApplicationInfo info = archiveInfo.applicationInfo;
			Object[] valueArgs;
			Class[] typeArgs;

			// AssetManager's no-arg constructor and addAssetPath are reached by reflection. Adding
			// the archive path lets the Resources built below resolve the archive's own resource
			// ids instead of this app's.
			Class assetMagCls = Class.forName(PATH_AssetManager);
			Object assetMag = assetMagCls.newInstance();
			typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
					"addAssetPath", typeArgs);
			valueArgs = new Object[1];
			valueArgs[0] = path;
			assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
			// The new Resources reuses this context's display metrics and configuration, so
			// drawables and text resolve for the current screen density and locale.
			Resources res = context.getResources();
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
			appInfo = new AppInfo();
			appInfo.setPath(path);
			appInfo.setFileSize(apkFile.length());
			if (info != null) {
				// Zero means the manifest declares no icon, so no lookup is made and the icon
				// stays unset.
				if (info.icon != 0) {
					Drawable icon = res.getDrawable(info.icon); // 图标
					appInfo.setAppIcon(icon);
				}
				if (info.labelRes != 0) {
					// The cast expects the label resource to be a plain String; a styled
					// CharSequence throws ClassCastException, which the catch below turns into a
					// null result.
					String label = (String) res.getText(info.labelRes); // 名字
					appInfo.setAppName(label);
				} else {
					// Without a label resource, the file name minus its last extension is used,
					// e.g. "Foo.v2.apk" gives "Foo.v2".
					String fileName = apkFile.getName();
					String label = fileName.substring(0,fileName.lastIndexOf("."));
					appInfo.setAppName(label);
				}
				appInfo.setPackageName(info.packageName);
				PackageManager pm = context.getPackageManager();
				// A second archive read supplies versionName and versionCode; if it returns null,
				// both stay unset.
				PackageInfo pkgInfo = pm.getPackageArchiveInfo(path,
						PackageManager.GET_ACTIVITIES);
				if (pkgInfo != null) {
					appInfo.setVersionName(pkgInfo.versionName);
					appInfo.setVersionCode(pkgInfo.versionCode);
				}
			} else {
				appInfo = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			appInfo = null;
		}
		return appInfo;
	}

	/**
	 * Picks the largest power-of-1024 unit the size reaches and prints one decimal. For example,
	 * 1536 gives "1.5KB". Rounding happens after the unit is chosen, so 1048575 gives "1024.0KB".
	 * Negative sizes fall through to "B".
	 */
	public static String formatFileSize(long size) {
		String formatSize = null;
		DecimalFormat df = new DecimalFormat("#0.0");
		if (size >= 1024 * 1024 * 1024) {
			formatSize = df.format((float) size / (1024 * 1024 * 1024)) + "GB";
		} else if (size >= 1024 * 1024) {
			formatSize = df.format((float) size / (1024 * 1024)) + "MB";
		} else if (size >= 1024) {
			formatSize = df.format((float) size / 1024) + "KB";
		} else {
			formatSize = df.format((float) size) + "B";
		}
		return formatSize;
	}

	/**
	 * read csv file
	 */
	public static List<String[]> readCsv(File csvInputStream) throws IOException {
		// Reads the whole file into memory, decoded as UTF-8, with one String[] per row as
		// CsvReader splits it.
		BufferedReader br = null;
		CsvReader cr = null ;
		br = new BufferedReader(new InputStreamReader(
				new FileInputStream(csvInputStream), "UTF-8"));
		cr = new CsvReader(br);
		List<String[]> list = cr.readAll();
		cr.close();
		br.close();
		return list;
	}
	
	/**
	 * Writes every row through CsvWriter, replacing any existing file content; the text is encoded
	 * with the platform default charset.
	 */
	public static void writeCsv(List<String[]> csvList,File csvFile) throws IOException {
		PrintWriter pw = null;
		CsvWriter cw  = null;
		pw = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(csvFile)));
		cw = new CsvWriter(pw);
		cw.writeAll(csvList);
		pw.close();
		cw.close();
	}
	
	/**
	 * Returns File.renameTo's outcome for the target path, so false covers any failure, such as a
	 * missing source file.
	 */
	public static boolean renameFile(File srcFile, String reNameTo) {
		boolean reName = false;
		String reNamePath = reNameTo;
		File newFile = new File(reNamePath);
		if (srcFile.renameTo(newFile)) {
			reName = true;
		}
		return reName;
	}
	
	public static boolean isValidFile(String filePath) {
		boolean isValidFile = false;
		// The path is trimmed before checking, so " /a.txt " and "/a.txt" give the same answer;
		// directories and missing paths give false.
		if (!StringUtils.isEmpty(filePath)) {
			File file = new File(filePath.trim());
			if (file.isFile() && file.exists()) {
				isValidFile = true;
			}
		}
		return isValidFile;
	}
	
	public static boolean renamePath(String filePath,String reNameTo) {
		boolean reName = false;
		File file = new File(filePath);
		reName = renameFile(file,reNameTo);
		return reName;
	}
	
	public static String[] listFiles(String filePath) {
		File file = new File(filePath);
		// Starts as an empty array so a non-directory path yields no entries; File.list can still
		// return null if listing the directory fails.
		String[] fileList = {};	
		if (file.isDirectory()) {
			fileList = file.list();
		}
		return fileList;
	}
	
}
