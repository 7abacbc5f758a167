/*
 * Defines a SQLite table of finished downloads, holding an apk path, a finish time and an app id.
 * It also supplies an ALTER statement that adds the app id column to a table that lacks it.
 */
package cn.evledex.mmcommon.database.table;

import SQLite3.Table;

import android.provider.BaseColumns;

/**
 * 应用下载安装包的下载完成记录
 */
public class DownloadRecordTable extends Table {

	@Override
	public void initTableName() {
		tableName = "table_download_record";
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
		// AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
		buffer.append(Column._ID).append(" integer primary key autoincrement,");
		buffer.append(Column.COLUMN_APK_PATH).append(" text,");
		// timestamp is not a SQLite storage class, so this column gets NUMERIC affinity.
		buffer.append(Column.COLUMN_FINISH_TIME).append(" timestamp,");
		buffer.append(Column.COLUMN_APP_ID).append(" integer");
		buffer.append(")");
		return buffer.toString();
	}

	@Override
	public String getDropSql() {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	@Override
	public String[] getColumns() {
		String[] columns = { Column.COLUMN_APK_PATH, Column.COLUMN_FINISH_TIME, Column.COLUMN_APP_ID};
		return columns;
	}
	
	@Override
	public String getUpdateSql() {
		// The literal d_app_id must stay equal to Column.COLUMN_APP_ID. SQLite rejects ADD for a
		// column that already exists, so this statement only succeeds on a table created without
		// d_app_id.
		StringBuilder sb = new StringBuilder("ALTER TABLE ").append(tableName).append(" ADD d_app_id integer ");
		return sb.toString();
	}

	public static class Column implements BaseColumns {
		public static final String COLUMN_APK_PATH = "d_apk_path";
		public static final String COLUMN_FINISH_TIME = "d_finish_time";
		public static final String COLUMN_APP_ID = "d_app_id";
	}

}
