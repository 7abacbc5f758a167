/*
 * Holds shared static values: storage paths under /sdcard/MMAssistant, ADB shell command strings,
 * broadcast action names, status codes and paging sizes. Nothing needs an instance. Only DB_KEY
 * and PICKER_VERSION_CODE are non-final, so they are the only values that can change at runtime.
 */
package cn.evledex.mmcommon.constant;

/*** 
 * 常量
 */
public class Constants {
	public static final boolean DEBUGA_MODE = false;
	public static final String DEVICE_INFO_PATH = "/sdcard/MMAssistant/device_info";
	/**
	 * Not final and never assigned here, so it stays null until some code sets it, and readers
	 * must cope with null.
	 */
	public static String DB_KEY;
	public static final String BEGIN_TRANSFER = "begin_transfer.txt";
	
	public static final String CLIENT_PLATFORM_PHONE = "23";
	public static final String CLIENT_PLATFORM_PAD = "21";
	public static final String CLIENT_PLATFORM_ONE = "22";
	
	/**
	 * The upload states run from 1 to 3. The install states below reuse the numbers 1 to 3 with
	 * other meanings, so a bare int does not tell you which set it belongs to.
	 */
	public static final int US_UPLOADING=1;
	public static final int US_UPLOAD_SUCCESS=2;
	public static final int US_UPLOAD_FAIL=3;
	
	/**
	 * Uses the phone value "23". Because it is a compile-time constant, callers inline it, and
	 * switching it to CLIENT_PLATFORM_PAD or CLIENT_PLATFORM_ONE needs those callers recompiled.
	 */
	public static final String CLIENT_PLATFORM = CLIENT_PLATFORM_PHONE;
	
	/**
	 * APP_DOWNLOADING (10) and APP_INSTALL_WAIT (99) lie outside the 0 to 3 install range and do
	 * not collide with those values.
	 */
	public static final int APP_DOWNLOADING=10;
	public static final int APP_INSTALL_NOT=0;
	public static final int APP_INSTALL_RUNNING=1;
    public static final int APP_INSTALL_SUCCESS=2;
    public static final int APP_INSTALL_FAIL=3;
    public static final int APP_INSTALL_WAIT = 99;
	/**
	 * Holds the same string as APP_BASE_PATH despite the name, so it is a directory and not a
	 * file.
	 */
	public static final String DEVICE_LOCAL_INFO_FILE_NAME = "/sdcard/MMAssistant";
	public static final String APP_FILE_NAME = "app_info.txt";
	public static final String DEVICE_FILE_NAME = "device_info.txt";
	public static final String VERSION_CODE = "version_code.txt";
	
	/*** adb相关 ***/
	public static final String ABD_PATH = "/data/local/tmp";
	/**
	 * Each of these paths repeats the /sdcard/MMAssistant prefix as a literal instead of building
	 * on APP_BASE_PATH. Moving the base directory means editing every one of them.
	 */
	public final static String APK_PATH = "/sdcard/MMAssistant/apk";
	public final static String APK_DOWNLOAD_PATH = "/sdcard/MMAssistant/download";
	public final static String APP_BASE_PATH = "/sdcard/MMAssistant";
	public final static String TEMP_FILE_PATH = "/sdcard/MMAssistant/temp";
    public final static String APP_IMAGE_PATH = "/sdcard/MMAssistant/apk/APPICO";
    public final static String LOCAL_APK_PATH = "/sdcard/MMAssistant/local_apk";
	public final static String SDCARD_BASE_PATH = "/sdcard";
	public final static String ABD_TEMP_PATH = "/sdcard/MMAssistant/adb";

	public final static String PICKER_SDCARD_PATH = "/sdcard/MMAssistant/picker";
	public final static String PICKER_FINISH_FILE_NAME = "finish.dat";
	public final static String PICKER_FILE_NAME = "M_ZhuShou.apk";
	
	/**
	 * Not final, so it is not a compile-time constant and readers always see its current runtime
	 * value.
	 */
	public static int PICKER_VERSION_CODE = 132;
	public static final boolean FORCE_INSTALL_PICKER = true;
	
	/*** 和远程服务通信URL **/
    public static final int WEBSERVICE_TIMEOUT=30000;
    public final static String DOWNLOAD_DOMAIN = "http://pcweb.appstore.example/";
	
	public final static String ADB_PREFIX = "/data/local/tmp/";
	public final static String ADB_VERSION = ABD_PATH+"/adb devices "+"\r";
	public final static String ADB_DEVICES = ABD_PATH+"/adb devices "+"\r";
	/**
	 * Unlike its neighbours, this command runs adb from the search path rather than from ABD_PATH.
	 * ADB_KILL_SERVER and ADB_START_SERVER carry no trailing carriage return, while most other
	 * command strings do.
	 */
	public final static String ADB_KILL_NATICE_SERVER = "adb kill-server "+"\r";
	public final static String ADB_KILL_SERVER = ABD_PATH+"/adb kill-server";
	public final static String ADB_START_SERVER = ABD_PATH+"/adb start-server";
	public final static String ADB_RESTART_SERVER = ABD_PATH+"/adb kill-server && "+ABD_PATH+"/adb start-server "+" \r";
	/**
	 * A String.format pattern with two %d slots, the local port first and then the device port.
	 * For example, String.format(ADB_FORWARD_TCP, 5000, 6000) gives "/data/local/tmp/adb forward
	 * tcp:5000 tcp:6000" followed by a carriage return.
	 */
	public final static String ADB_FORWARD_TCP = ABD_PATH+"/adb forward tcp:%d tcp:%d"+"\r";
	//检测服务端是否已经运行
	public final static String ADB_CHECK_FINISH_FLAG = ABD_PATH+"/adb shell ls /sdcard/MMAssistant/info"+" \r";
	/**
	 * Runs the same check as the line above, but against the /mnt/sdcard mount point instead of
	 * /sdcard.
	 */
	public final static String ADB_CHECK_FINISH_FLAG_2 = ABD_PATH+"/adb shell ls /mnt/sdcard/MMAssistant/info"+" \r";
	
	public final static String ADB_START_PICKER = "/data/local/tmp/adb shell am start -n cn.evledex.mmassistantpicker/.MainActivity"+" \r";
	public final static String ADB_START_PICKER_SERVICE = "/data/local/tmp/adb shell am startservice -n cn.evledex.mmassistantpicker/.service.WatcherService"+"\r";

	public final static String ADB_VERSION_FLAG = "Android Debug Bridge version";
	
	
	public static final String US_STATE_KEY = "upload_state";
	
	public static final int APP_PUSH_MAX_SIZE=10;
	
	
	public final static String UPLOAD_STATE = "cn.evledex.mmassistant.InstallRecordFragment.upload_state";
	public final static String BROADCASE_ACTION_LOG = "cn.evledex.mmassistant.log";
	public final static String BROADCASE_ACTION_FINISH_PULL_IMG = "cn.evledex.mmassistant.finish_pull_img";
	public final static String BROADCASE_ACTION_FINISH_PULL_DATA = "cn.evledex.mmassistant.finish_pull_data";
	
	public static final int LOCAL_INSTALL_REQUEST_CODE = 120;
	
	
	public static final int NOT_DL = 2;//未下载

	public static final int HAS_UPDATE = 1;//有更新

	/*----------------启动页 相关----------------------*/
	public static final String APP_TYPE_GAME = "2";
	public static final String APP_TYPE_OTHER = "1";
    public static final String SEARCH_HISTORY_FILE_NAME = "search_history";
    public static final String SEARCH_HISTORY_SP_KEY = "search_history";
   
	/*----------------版本更新 相关----------------------*/
	public static final String SHAREDPREFERENCES_KEY_VERSION_CODE = "version_code";
	
	/*----------------首页 相关----------------------*/
	public static final String APPINFOMOREID="-100";
	public static final String All_COUNTRY_CODE = "0000";
	
	public static final String APP_INFO_LIST_FILE_NAME = "app_list.txt";
	
	public static final int PAGE_SIZE=12;
	
	/**手机相关**/
	public static final int NAME_DISPLAY_MAX_LENGTH = 10;
	
	public static final String BUNDLE_TYPE_CITY="1";
	public static final String BUNDLE_TYPE_HOT="2";
	public static final String BUNDLE_HOT_ID="1-2";
	
	/**
	 * Connection states are 0 for connected, 1 for connecting and -1 for no connection. The
	 * negative value keeps the no-connection case apart from the two active states.
	 */
	public static final int STATE_CONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_NO_CONNECTION = -1;
	
	public static final String DB_NAME = "MMAssistant.db";
}
