/*
 * Supplies the name, the CREATE and DROP SQL and the column list of a SQLite table. Each row holds
 * an id, a code, a name and a superior code, all as varchar(32).
 */
package cn.evledex.mmcommon.database.table;

import SQLite3.Table;

import android.provider.BaseColumns;

/**
 * 省份、城市表
 */
public class AreaTable extends Table {

	@Override
	public void initTableName() {
		tableName = "table_area";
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
		// a_id is an ordinary text column with no key or unique constraint, so duplicate ids are
		// accepted.
		buffer.append(Column.COLUMN_ID).append(" varchar(32),");
		buffer.append(Column.COLUMN_CODE).append(" varchar(32),");
		buffer.append(Column.COLUMN_NAME).append(" varchar(32),");
		buffer.append(Column.COLUMN_SUPERIORCODE).append(" varchar(32)");
		buffer.append(")");
		return buffer.toString();
	}

	@Override
	public String getDropSql() {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	@Override
	public String[] getColumns() {
		// Unlike the tables keyed on _id, this list includes all four declared columns, a_id among
		// them.
		String[] columns = { 
				Column.COLUMN_ID,
				Column.COLUMN_CODE,
				Column.COLUMN_NAME,
				Column.COLUMN_SUPERIORCODE 
		};
		return columns;
	}

	public static class Column implements BaseColumns {
		public static final String COLUMN_ID = "a_id";
		public static final String COLUMN_CODE = "a_code";
		public static final String COLUMN_NAME = "a_name";
		public static final String COLUMN_SUPERIORCODE = "a_superiorcode";
	}

}
