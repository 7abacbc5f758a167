package com.example.jetty_webapp.constance;

public class C
{
	/**
	 * HtmlHelper.buildPickerApkUrl repeats this file name as a literal, so change both together.
	 */
	public static final String PICKER_FILE_NAME = "M_ZhuShou.apk";
	public static final String PICKER_DIR = "/sdcard/MMAssistant/picker/";
	public static final String DEAMON_FILE_NAME = "M_Deamon.apk";
	public static final String DOWNLOADABLE_DIR = "/sdcard/MMAssistant/apk/";
	/**
	 * No separator is added, so this resolves to "/sdcard/MMAssistant/apk/APPICO".
	 */
	public static final String IMAGE_PATH = DOWNLOADABLE_DIR + "APPICO";
	public static final int PC = 1;
	public static final int HOT = 2;
}
