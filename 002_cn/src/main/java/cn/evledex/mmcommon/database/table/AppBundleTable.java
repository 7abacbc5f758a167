/*
 * Defines a SQLite table of per-user bundles. Each row holds a bundle id, a parent id, a bundle
 * name and an icon URL. The class supplies its name, its _id key and its CREATE and DROP text to
 * the Table base class.
 */
package cn.evledex.mmcommon.database.table;

import SQLite3.Table;

import android.provider.BaseColumns;

public class AppBundleTable extends Table {
	
	@Override
	public void initTableName() {
		tableName = "table_app_bundle";
	}

	@Override
	public void initPrimaryKey() {
		primaryKey = Column._ID;
	}

	@Override
	public String getCreateSql() {
		// 152 is only the buffer's starting capacity; a longer statement just makes the buffer
		// grow.
		StringBuffer sBuffer = new StringBuffer(152);
		sBuffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");
		sBuffer.append(Column._ID).append(" integer primary key,");
		sBuffer.append(Column.COLUMN_USER_ID).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_BUNDLE_ID).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_PARENT_ID).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_BUNDLE_NAME).append(" varchar(32),");
		// The icon URL is text rather than varchar(32). In SQLite both get TEXT affinity, and
		// neither length is enforced.
		sBuffer.append(Column.COLUMN_ICON_URL).append(" text");
		sBuffer.append(")");
		return sBuffer.toString();
	}

	@Override
	public String getDropSql() {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	@Override
	public String[] getColumns() {
		// These are the five data columns in CREATE order, without _id. A column added to
		// getCreateSql should be added here too.
		String[] columns = {
				Column.COLUMN_USER_ID,
				Column.COLUMN_BUNDLE_ID,
				Column.COLUMN_PARENT_ID,
				Column.COLUMN_BUNDLE_NAME,
				Column.COLUMN_ICON_URL
		};
		return columns;
	}
	
	public class Column implements BaseColumns {
		public static final String COLUMN_USER_ID = "ab_user_id";
		public static final String COLUMN_BUNDLE_ID = "ab_bundle_id";
		public static final String COLUMN_PARENT_ID = "ab_parent_id";
		public static final String COLUMN_BUNDLE_NAME = "ab_bundle_name";
		public static final String COLUMN_ICON_URL = "ab_icon_url";
	}

}
