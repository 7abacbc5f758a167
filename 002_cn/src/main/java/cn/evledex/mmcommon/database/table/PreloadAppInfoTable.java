/*
 * Defines a SQLite table of preloaded apps. Each row holds the app's name, package, version name
 * and code, type, apk path and size, local and online icon, download URL, newer version name, data
 * ids, two category levels, keyword and download count. The create statement and getColumns list
 * the same eighteen data columns in the same order. The EXIST_ constants are the ints 0, 1 and 2,
 * which fit the integer pa_apk_exist column.
 */
package cn.evledex.mmcommon.database.table;

import SQLite3.Table;

import android.provider.BaseColumns;

/**
 * 预置应用表
 */
public class PreloadAppInfoTable extends Table {

	/**
	 * Column is a non-static inner class, but its static final constants are still reached as
	 * Column.X without an outer instance. at_one_level and at_two_level repeat AppTypeTable's
	 * column names.
	 */
	public class Column implements BaseColumns {
		// 应用名称
		public static final String COLUMN_APP_NAME 				= "pa_app_name";
		// 应用包名
		public static final String COLUMN_PACKAGE_NAME 			= "pa_package_name";
		// 应用版本名
		public static final String COLUMN_VERSION_NAME 			= "pa_version_name";
		// 应用版本号
		public static final String COLUMN_VERSION_CODE 			= "pa_version_code";
		// 应用类型
		public static final String COLUMN_TYPE 					= "pa_type";
		// 应用apk文件路径
		public static final String COLUMN_APK_PATH 				= "pa_apk_path";
		// apk文件大小
		public static final String COLUMN_FILESIZE 				= "pa_file_size";
		// 应用本地图标路径
		public static final String COLUMN_LOCAL_ICON_PATH 		= "pa_local_icon_path";
		// 在线图标地址
		public static final String COLUMN_ICON_URL 				= "pa_icon_url";
		// 下载地址
		public static final String COLUMN_DOWNLOAD_URL 			= "pa_download_url";
		// 更新包版本名
		public static final String COLUMN_NEW_VERSION_NAME 		= "pa_new_version_name";
		// 本地apk文件存在状态
		public static final String COLUMN_APK_EXIST 			= "pa_apk_exist";
		// 应用信息id
		public static final String COLUMN_DATA_ID 				= "pa_data_id";
		// 新版本应用信息id
		public static final String COLUMN_NEW_DATA_ID 			= "pa_new_data_id";
		// 一级分类
		public static final String COLUMN_ONE_LEVEL 			= "at_one_level";
		// 二级分类
		public static final String COLUMN_TWO_LEVEL 			= "at_two_level";
		// 关键字
		public static final String COLUMN_KEYWORD 				= "pa_keyword";
		// 下载次数
		public static final String COLUMN_DTIMES 				= "pa_dtimes";
	}

	/**
	 * 本地不存在应用收集到的apk安装包
	 */
	public static final int EXIST_NO_APK 		= 0;
	/**
	 * 预置应用
	 */
	public static final int EXIST_BY_PRESET 	= 1;
	/**
	 * 从网络下载下来的应用apk包
	 */
	public static final int EXIST_BY_DOWNLOAD 	= 2;

	@Override
	public void initTableName() {
		tableName = "table_preload_app";
	}

	@Override
	public void initPrimaryKey() {
		primaryKey = Column._ID;
	}

	@Override
	public String getCreateSql() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");
		sBuffer.append(Column._ID).append(" integer primary key,");
		sBuffer.append(Column.COLUMN_APP_NAME).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_PACKAGE_NAME).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_VERSION_NAME).append(" varchar(32),");
		// The version code is varchar, so SQL comparisons order codes as strings, putting '10'
		// before '9'.
		sBuffer.append(Column.COLUMN_VERSION_CODE).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_TYPE).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_APK_PATH).append(" text,");
		// long is not a SQLite type keyword and contains no INT, so the column gets NUMERIC
		// affinity, which still stores whole numbers as integers.
		sBuffer.append(Column.COLUMN_FILESIZE).append(" long,");
		sBuffer.append(Column.COLUMN_LOCAL_ICON_PATH).append(" text,");
		sBuffer.append(Column.COLUMN_ICON_URL).append(" text, ");
		sBuffer.append(Column.COLUMN_DOWNLOAD_URL).append(" text,");
		sBuffer.append(Column.COLUMN_NEW_VERSION_NAME).append(" varchar(32),");
		// This is the one integer column among the app states, matching the int EXIST_ constants
		// 0, 1 and 2 declared above.
		sBuffer.append(Column.COLUMN_APK_EXIST).append(" integer,");
		sBuffer.append(Column.COLUMN_DATA_ID).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_NEW_DATA_ID).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_ONE_LEVEL).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_TWO_LEVEL).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_KEYWORD).append(" varchar(32),");
		// The download count is also declared long and so also gets NUMERIC affinity; as the last
		// column it takes no trailing comma.
		sBuffer.append(Column.COLUMN_DTIMES).append(" long");
		sBuffer.append(")");
		return sBuffer.toString();

	}

	@Override
	public String getDropSql() {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	@Override
	public String[] getColumns() {
		// These are the eighteen data names without _id, in the same order as getCreateSql.
		String[] columns = { 
				Column.COLUMN_APP_NAME, 	Column.COLUMN_PACKAGE_NAME, Column.COLUMN_VERSION_NAME,
				Column.COLUMN_VERSION_CODE, Column.COLUMN_TYPE, 		Column.COLUMN_APK_PATH,
				Column.COLUMN_FILESIZE, 	Column.COLUMN_LOCAL_ICON_PATH,
				Column.COLUMN_ICON_URL, 	Column.COLUMN_DOWNLOAD_URL, Column.COLUMN_NEW_VERSION_NAME,
				Column.COLUMN_APK_EXIST, 	Column.COLUMN_DATA_ID, 		Column.COLUMN_NEW_DATA_ID,
				Column.COLUMN_ONE_LEVEL, 	Column.COLUMN_TWO_LEVEL, 	Column.COLUMN_KEYWORD, 		Column.COLUMN_DTIMES
		};
		return columns;
	}

	@Override
	public String getUpdateSql() {
		// This override adds nothing of its own and returns whatever the inherited getUpdateSql
		// gives, so this class defines no schema change.
		return super.getUpdateSql();
	}

}
