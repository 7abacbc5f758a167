/*
 * Shared static settings for storage and the database. The directory constants are all built under
 * one folder on external storage when the class is first loaded.
 */
package cn.evledex.mmcommon.storage;

import android.os.Environment;

public class StoragePaths {
    
    public static String currentSavePath = "";

    /**
     * Has no default here; BaseDao passes whatever it holds to every SQLiteTemplate it creates.
     */
    public static String dbPassword;

    public static int bufferSize = 136;

    public static int threadCount = 4;
    
    /**
     * Read once at class load; later changes to external storage do not change these paths.
     */
    public static final String externalStorageRoot = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    public static final String appRootDir = externalStorageRoot
            + "/MMAssistant";

    public static final String apkDir = appRootDir + "/apk";

    public static final String localApkDir = appRootDir + "/local_apk";

    public static final String pickerDir = appRootDir + "/picker";

    public static final String deviceInfoDir = appRootDir + "/device_info";

    public static final String downloadDir = appRootDir + "/download";

    public static final String tempDir = appRootDir + "/temp";

    /**
     * Nested under apkDir, giving externalStorageRoot + "/MMAssistant/apk/APPICO".
     */
    public static final String appIconDir = apkDir + "/APPICO";

    public static final String adbDir = appRootDir + "/adb";

    public static final String dbDir = appRootDir + "/db";
}
