/*
 * Base description of one table for SQLiteTemplate. Subclasses set tableName and primaryKey
 * through the constructor hooks and supply the create, drop and column definitions.
 */
package SQLite3;

public abstract class Table {
	public String tableName;
	public String[] columns;
	public String primaryKey;

	/**
	 * The hooks run before subclass field initializers, so they must not depend on subclass
	 * fields.
	 */
	public Table() {
		initTableName();
		initPrimaryKey();
	}

	/**
	 * 初始化表名
	 */
	public abstract void initTableName();

	/**
	 * 初始化主键
	 */
	public abstract void initPrimaryKey();

	/**
	 * 获取表的创建SQL语句
	 * 
	 * @return
	 */
	public abstract String getCreateSql();

	/**
	 * 获取删除表的SQL语句
	 * 
	 * @return
	 */
	public abstract String getDropSql();

	/**
	 * 获取更改表的SQL语句
	 * 
	 * @return
	 */
	public String getUpdateSql() {
		return null;
	}

	/**
	 * 获取表字段列表
	 * 
	 * @return
	 */
	public abstract String[] getColumns();
}
