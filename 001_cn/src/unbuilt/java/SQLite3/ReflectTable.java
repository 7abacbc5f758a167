/*
 * Defines the table that records each registered table under its name and the class that
 * implements it. It has an autoincrement _ID primary key and two varchar(32) columns, with SQL to
 * create and drop it.
 */
package SQLite3;

import android.provider.BaseColumns;

public class ReflectTable extends Table {
	
	public static class Column implements BaseColumns {
		public final static String COLUMN_TBNAME = "c_tbname";
		public final static String COLUMN_CLSNAME = "c_clsname";
	}

	@Override
	public void initTableName() {
		tableName = "table_reflect";
	}
	
	@Override
	public void initPrimaryKey() {
		primaryKey = Column._ID;
	}

	@Override
	public String[] getColumns() {
		
		// _ID is left out of the returned columns, so inserts that use them let the database
		// assign the key.
		return new String[] {
				Column.COLUMN_TBNAME,
				Column.COLUMN_CLSNAME,
		};
	}

	@Override
	public String getCreateSql() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName);
		sb.append("(");
		sb.append(Column._ID).append(" integer primary key autoincrement,");
		sb.append(Column.COLUMN_TBNAME).append(" varchar(32),");
		sb.append(Column.COLUMN_CLSNAME).append(" varchar(32)");
		sb.append(")");
		return sb.toString();
	}
	@Override
	public String getDropSql() {
		return "DROP TABLE IF EXISTS " + tableName;
	}
	
}
