package com.example.jetty_webapp.constance;

import cn.evledex.mmcommon.storage.StoragePaths;

public class C
{
	/**
	 * HtmlHelper.buildPickerApkUrl repeats this file name as a literal, so change both together.
	 */
	public static final String PICKER_FILE_NAME = "M_ZhuShou.apk";
	public static final String PICKER_DIR = StoragePaths.pickerDir + "/";
	public static final String DEAMON_FILE_NAME = "M_Deamon.apk";
	public static final String DOWNLOADABLE_DIR = StoragePaths.apkDir + "/";
	/**
	 * No separator is added, so this resolves to StoragePaths.appIconDir, where the phone keeps the icons.
	 */
	public static final String IMAGE_PATH = DOWNLOADABLE_DIR + "APPICO";
	public static final int PC = 1;
	public static final int HOT = 2;
}
