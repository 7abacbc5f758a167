/*
 * Defines a SQLite table of app categories, each with a type name, first-level and second-level
 * values and an integer load page. The class gives its name, _id key and CREATE and DROP SQL to
 * the Table base class.
 */
package cn.evledex.mmcommon.database.table;

import SQLite3.Table;

import android.provider.BaseColumns;

public class AppTypeTable extends Table {
	@Override
	public void initTableName() {
		tableName = "table_app_type";
	}

	@Override
	public void initPrimaryKey() {
		primaryKey = Column._ID;
	}

	@Override
	public String getCreateSql() {
		StringBuffer sBuffer = new StringBuffer(152);
		sBuffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");
		sBuffer.append(Column._ID).append(" integer primary key,");
		sBuffer.append(Column.COLUMN_TYPE_NAME).append(" varchar(32), ");
		sBuffer.append(Column.COLUMN_ONE_LEVEL).append(" varchar(32), ");
		sBuffer.append(Column.COLUMN_TWO_LEVEL).append(" varchar(32), ");
		// The load page is the only integer column in this table; every other data column is
		// stored as varchar text.
		sBuffer.append(Column.COLUMN_LOAD_PAGE).append(" integer ");
		sBuffer.append(")");
		
		return sBuffer.toString();
	}

	@Override
	public String getDropSql() {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	@Override
	public String[] getColumns() {
		// These are the four data columns in CREATE order; _id is left out.
		String[] columns = {
				Column.COLUMN_TYPE_NAME,
				Column.COLUMN_ONE_LEVEL,
				Column.COLUMN_TWO_LEVEL,
				Column.COLUMN_LOAD_PAGE
		};
		return columns;
	}
	
	/**
	 * App分类表
	 */
	public class Column implements BaseColumns {
		/**
		 * The at_one_level and at_two_level strings below are also used by the preload app table,
		 * so a query joining both tables must qualify them with the table name.
		 */
		public static final String COLUMN_TYPE_NAME = "at_type_name";
		public static final String COLUMN_ONE_LEVEL = "at_one_level";
		public static final String COLUMN_TWO_LEVEL = "at_two_level";
		public static final String COLUMN_LOAD_PAGE = "at_load_page";
	}

}
