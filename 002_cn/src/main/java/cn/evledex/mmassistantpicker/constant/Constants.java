/*
 * Holds app-wide constants: storage folders nested under one app root on external storage, and the
 * database name and key passed to each DAO's SQLiteTemplate.
 */
package cn.evledex.mmassistantpicker.constant;

import android.os.Environment;

public class Constants {
	public static final String DEFAULT_USER_ID = "00000";
	
	public static final String BUDDLE_TAG = "buddle";
	
	public static final int TAB_PROVINCE_CITY = 1;
	public static final int TAB_RECOMMEND = 2;
	
	public static final String SDCARD_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/** APP存放根目录 */
	public static final String APP_BASE_PATH = SDCARD_BASE_PATH + "/MMAssistant";
	
	/** apk下载默认目录 */
	public static final String APK_PATH = APP_BASE_PATH + "/apk";
	
	/** 图片保存路径目录名 */
	public static final String APP_IMAGE_PATH = APK_PATH + "/APPICO";
	
	public static final String DB_NAME = "MMAssistant.db";
	
	/**
	 * Not final, and BaseDAO reads it in its constructor, so any key must be assigned before the
	 * first DAO is built.
	 */
	public static String DB_KEY = null;
}
