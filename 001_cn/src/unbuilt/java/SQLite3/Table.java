/*
 * Base for table definitions. Its constructor calls the subclass hooks that set tableName and
 * primaryKey, so these hooks run before the subclass's own field initializers.
 */
package SQLite3;

public abstract class Table {
	
	/**表名*/
	public String tableName;
	/**列*/
	public String[] columns;
	/**主键*/
	public String primaryKey;

	public Table() {
		initTableName();
		initPrimaryKey();
	}
	
	public abstract void initTableName();
	public abstract void initPrimaryKey();
	
	public abstract String[] getColumns();
	public abstract String getCreateSql();
	public abstract String getDropSql();
	public String getUpdateSql() {return null;};
	
}
