/*
 * Defines a SQLite table whose rows link a user id, a bundle id and an app id. It fills the
 * inherited tableName and primaryKey fields and hands the CREATE and DROP statements to the Table
 * base class as plain strings.
 */
package cn.evledex.mmcommon.database.table;

import SQLite3.Table;

import android.provider.BaseColumns;

public class AppBundleRelationTable extends Table {
	
	@Override
	public void initTableName() {
		tableName = "table_app_bundle_relation";
	}

	@Override
	public void initPrimaryKey() {
		primaryKey = Column._ID;
	}

	@Override
	public String getCreateSql() {
		StringBuffer sBuffer = new StringBuffer(152);
		sBuffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");
		// Declaring _id as integer primary key makes it an alias of SQLite's rowid, so an insert
		// that leaves it null gets the next free id.
		sBuffer.append(Column._ID).append(" integer primary key,");
		sBuffer.append(Column.COLUMN_USER_ID).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_BUNDLE_ID).append(" varchar(32),");
		sBuffer.append(Column.COLUMN_APP_ID).append(" varchar(32)");
		sBuffer.append(")");
		return sBuffer.toString();
	}

	@Override
	public String getDropSql() {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	@Override
	public String[] getColumns() {
		// Only the three data columns are listed here; _id is left out because it comes from the
		// row key.
		String[] columns = {
				Column.COLUMN_USER_ID,
				Column.COLUMN_BUNDLE_ID,
				Column.COLUMN_APP_ID
		};
		return columns;
	}
	
	public class Column implements BaseColumns {
		public static final String COLUMN_USER_ID = "ab_user_id";
		public static final String COLUMN_BUNDLE_ID = "ab_bundle_id";
		public static final String COLUMN_APP_ID = "ab_app_id";
	}

}
