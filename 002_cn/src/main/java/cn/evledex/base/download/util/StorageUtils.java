package cn.evledex.base.download.util;

import android.os.Environment;
import android.os.StatFs;

import cn.evledex.base.download.constant.Constants;

import java.io.File;
import java.io.IOException;

/**
 * SD卡相关的工具类
 */
public class StorageUtils {

	/** SD卡是否已经挂载 */
	public static boolean isSDCardPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/** SD卡是否可写 */
	public static boolean isSdCardWrittenable() {
		return isSDCardPresent() && Environment.getExternalStorageDirectory().canWrite();
	}

	/** SD卡可用空间（字节） */
	public static long getAvailableStorage() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			return (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	/** 创建apk下载目录 */
	public static void mkdir() throws IOException {
		File file = new File(Constants.APK_PATH);
		if (!file.exists() && !file.mkdirs()) {
			throw new IOException("创建目录失败: " + Constants.APK_PATH);
		}
	}

	/** 删除文件 */
	public static boolean delete(String path) {
		return new File(path).delete();
	}
}
