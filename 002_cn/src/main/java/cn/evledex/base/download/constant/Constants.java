/*
 * Holds the download storage paths, built once at class initialization from the SD card base path,
 * plus the database name and a mutable database key.
 */
package cn.evledex.base.download.constant;

import cn.evledex.mmcommon.util.FileUtil;

public class Constants {
	
	public static final String SDCARD_BASE_PATH = FileUtil.getSDCardBasePath();
	public static final String APP_BASE_PATH = SDCARD_BASE_PATH + "/MMAssistant";
	public static final String APK_PATH = APP_BASE_PATH + "/apk";
	
	/**
	 * Not final and starts null, so it stays null until something assigns it at runtime.
	 */
	public static String DB_KEY = null;

	public static final String DB_NAME = "MMAssistant.db";
}
