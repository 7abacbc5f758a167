/*
 * Checks external storage state and free space, and makes sure the APK download directory taken
 * from StoragePaths exists.
 */
package cn.evledex.mmcommon.file;

import android.os.Environment;
import android.os.StatFs;

import cn.evledex.mmcommon.storage.StoragePaths;

import java.io.File;

public class StorageUtils2 {
	// 下载目录
	public static final String downloadDir = StoragePaths.apkDir;

	/**
	 * sd卡是否已经安装
	 * 
	 * @return true/false
	 */
	public static boolean isSdCardMounted() {
		// True only for MEDIA_MOUNTED, so a read-only mount reports false;
		// isExternalStorageMounted below performs the same check.
		if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取SD卡可用磁盘空间
	 */
	public static long getAvailableStorage() {
		String sdcard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		long availableSpare = 0;
		StatFs stat = null;
		long availableBlocks = 0;
		long blockSize = 0;
		try {
			// If StatFs throws, both counts stay zero and 0 bytes are reported.
			stat = new StatFs(sdcard);
			availableBlocks = stat.getAvailableBlocks();
			blockSize = stat.getBlockSize();
		} catch (RuntimeException ex) {
		}
		// Both operands are long, so block count times block size does not overflow int on large
		// cards.
		availableSpare = availableBlocks * blockSize;
		return availableSpare;
	}

	/**
	 * SD卡是否已经安装
	 * 
	 * @return true/false
	 */
	public static boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 创建下载目录
	 */
	public static void createDownloadDir() {
		File dir = new File(downloadDir);
		// Creates the directory and any missing parents only when the path is not already a
		// directory.
		if (dir != null && dir.exists() && dir.isDirectory()) {
			// do nothing here
		} else {
			dir.mkdirs();
		}
	}
}
