/*
 * Defines a SQLite install-record table with an autoincrement _id and seventeen varchar(32)
 * columns. Per install it records device identifiers, the app name, package, version and type, an
 * area code, a user name and an upload field. The create statement, the no-argument column list
 * and both branches of getColumns(boolean) name the same seventeen columns in the same order, so
 * changing one means changing the others to match.
 */
package cn.evledex.mmcommon.database.table;

import SQLite3.Table;

import android.provider.BaseColumns;

/**
 * 应用安装记录表
 */
public class InstalledRecordTable extends Table {

	@Override
	public void initTableName() {
		tableName = "table_install_record";
	}

	@Override
	public void initPrimaryKey() {
		primaryKey = Column._ID;
	}

	@Override
	public String getCreateSql() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append("(");
		// AUTOINCREMENT never reuses ids after deletes, so _id keeps rising with insertion order.
		buffer.append(Column._ID).append(" integer primary key autoincrement,");
		buffer.append(Column.COLUMN_WORK_ID).append(" varchar(32),");
		buffer.append(Column.COLUMN_IMEI).append(" varchar(32),");
		buffer.append(Column.COLUMN_MAC).append(" varchar(32),");
		buffer.append(Column.COLUMN_APP_NAME).append(" varchar(32),");
		buffer.append(Column.COLUMN_PAGE_NAME).append(" varchar(32),");
		// The install time is held as text, so sorting by it compares strings character by
		// character, not as numbers.
		buffer.append(Column.COLUMN_INST_TIME).append(" varchar(32),");
		buffer.append(Column.COLUMN_SERIAL).append(" varchar(32),");
		buffer.append(Column.COLUMN_APP_TYPE).append(" varchar(32),");
		buffer.append(Column.COLUMN_PHONE_BRAND).append(" varchar(32),");
		buffer.append(Column.COLUMN_PHONE_MODEL).append(" varchar(32),");
		buffer.append(Column.COLUMN_PHONE_NUMBER).append(" varchar(32),");
		// The upload column also has TEXT affinity, so a number written into it is stored in its
		// string form.
		buffer.append(Column.COLUMN_UPLOAD).append(" varchar(32),");
		buffer.append(Column.COLUMN_APP_VERSION).append(" varchar(32),");
		buffer.append(Column.COLUMN_MM_VERSION).append(" varchar(32),");
		buffer.append(Column.COLUMN_RESOURCE_ID).append(" varchar(32),");
		buffer.append(Column.COLUMN_AREA_CODE).append(" varchar(32),");
		buffer.append(Column.COLUMN_USERNAME).append(" varchar(32)");
		buffer.append(")");
		return buffer.toString();
	}

	@Override
	public String getDropSql() {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	@Override
	public String[] getColumns() {
		// These are the seventeen data names without _id, the same as the false branch of
		// getColumns(boolean).
		String[] columns = { 
				Column.COLUMN_WORK_ID, Column.COLUMN_IMEI, 
				Column.COLUMN_MAC, Column.COLUMN_APP_NAME,
				Column.COLUMN_PAGE_NAME, Column.COLUMN_INST_TIME,
				Column.COLUMN_SERIAL, Column.COLUMN_APP_TYPE,
				Column.COLUMN_PHONE_BRAND, Column.COLUMN_PHONE_MODEL,
				Column.COLUMN_PHONE_NUMBER, Column.COLUMN_UPLOAD,
				Column.COLUMN_APP_VERSION, Column.COLUMN_MM_VERSION,
				Column.COLUMN_RESOURCE_ID, Column.COLUMN_AREA_CODE,
				Column.COLUMN_USERNAME 
		};
		return columns;
	}
	
	/**
	 * 返回列数组，可选是否含有id列
	 * @param b_with_id 是否包含id列
	 * @return String[]
	 */
	public String[] getColumns(boolean b_with_id) {
		String[] columns;
		// With the flag set, _id leads the array so row keys come back with the data, eighteen
		// names in all. Each call builds a new array, so a caller can change it without affecting
		// later calls.
		if(b_with_id){
			columns = new String[] { 
				Column._ID,
				Column.COLUMN_WORK_ID, Column.COLUMN_IMEI,
				Column.COLUMN_MAC, Column.COLUMN_APP_NAME,
				Column.COLUMN_PAGE_NAME, Column.COLUMN_INST_TIME,
				Column.COLUMN_SERIAL, Column.COLUMN_APP_TYPE,
				Column.COLUMN_PHONE_BRAND, Column.COLUMN_PHONE_MODEL,
				Column.COLUMN_PHONE_NUMBER, Column.COLUMN_UPLOAD,
				Column.COLUMN_APP_VERSION, Column.COLUMN_MM_VERSION,
				Column.COLUMN_RESOURCE_ID, Column.COLUMN_AREA_CODE,
				Column.COLUMN_USERNAME 
			};
		} else {
			// Without the flag the result holds the same seventeen names as getColumns(), with no
			// _id.
			columns = new String[] { 
				Column.COLUMN_WORK_ID, Column.COLUMN_IMEI,
				Column.COLUMN_MAC, Column.COLUMN_APP_NAME,
				Column.COLUMN_PAGE_NAME, Column.COLUMN_INST_TIME,
				Column.COLUMN_SERIAL, Column.COLUMN_APP_TYPE,
				Column.COLUMN_PHONE_BRAND, Column.COLUMN_PHONE_MODEL,
				Column.COLUMN_PHONE_NUMBER, Column.COLUMN_UPLOAD,
				Column.COLUMN_APP_VERSION, Column.COLUMN_MM_VERSION,
				Column.COLUMN_RESOURCE_ID, Column.COLUMN_AREA_CODE,
				Column.COLUMN_USERNAME 
			};
		}
		return columns;
	}

	public static class Column implements BaseColumns {
		public static final String COLUMN_WORK_ID = "i_work_id";
		public static final String COLUMN_IMEI = "i_imei";
		public static final String COLUMN_MAC = "i_mac";
		public static final String COLUMN_APP_NAME = "i_app_name";
		/**
		 * The SQL uses the strings i_package_name and i_stall_time, not the constant names
		 * PAGE_NAME and INST_TIME, when reading or writing these columns.
		 */
		public static final String COLUMN_PAGE_NAME = "i_package_name";
		public static final String COLUMN_INST_TIME = "i_stall_time";
		public static final String COLUMN_SERIAL = "i_serial";
		public static final String COLUMN_APP_TYPE = "i_app_type";
		public static final String COLUMN_PHONE_BRAND = "i_phone_brand";
		public static final String COLUMN_PHONE_MODEL = "i_phone_model";
		public static final String COLUMN_PHONE_NUMBER = "i_phone_num";
		public static final String COLUMN_UPLOAD = "i_upload";
		public static final String COLUMN_APP_VERSION = "i_app_version";
		public static final String COLUMN_MM_VERSION = "i_mm_version";
		public static final String COLUMN_RESOURCE_ID = "i_resource_id";
		public static final String COLUMN_AREA_CODE = "i_area_code";
		public static final String COLUMN_USERNAME = "i_username";
	}

}
