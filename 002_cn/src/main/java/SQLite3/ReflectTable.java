/*
 * Defines the reflect table, whose rows record a table name and the class name of a Table
 * subclass; the create SQL gives it an autoincrement _id plus two varchar(32) columns.
 */
package SQLite3;

import android.provider.BaseColumns;

public class ReflectTable extends Table {

	@Override
	public void initTableName() {
		tableName = "table_reflect";
	}

	@Override
	public void initPrimaryKey() {
		primaryKey = BaseColumns._ID;
	}

	@Override
	public String getCreateSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName);
		sql.append("(");
		sql.append(BaseColumns._ID).append(" integer primary key autoincrement,");
		sql.append(Column.COLUMN_TBNAME).append(" varchar(32),");
		sql.append(Column.COLUMN_CLSNAME).append(" varchar(32)");
		sql.append(")");
		return sql.toString();
	}

	@Override
	public String getDropSql() {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	@Override
	public String[] getColumns() {
		// Leaves out _id so SQLite assigns it; this is the order ReflectDAO.insert(String[])
		// expects.
		return new String[] {Column.COLUMN_TBNAME, Column.COLUMN_CLSNAME};
	}
	
	public static class Column implements BaseColumns {
		public static final String COLUMN_TBNAME = "c_tbname";
		public static final String COLUMN_CLSNAME = "c_clsname";
	}

}
