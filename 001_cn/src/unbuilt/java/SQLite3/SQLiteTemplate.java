/*
 * Wraps one shared Database for a single Table. The constructor gets the database from
 * SQLiteManager. If the table is absent it creates it and records it in the reflect table;
 * otherwise it calls update and stores the version when a higher one is passed. The other methods
 * build SQL strings and run them under one class-wide lock. Query methods turn each row into an
 * object through a RowMapper. close hands the database back to SQLiteManager.
 */
package SQLite3;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLiteTemplate {

	private static final String TAG = SQLiteTemplate.class.getSimpleName();

	/**
	 * Static, so it is shared by all instances and overwritten by each constructor.
	 */
	private static int mNewVersion = 0;
	/**
	 * One lock object for the whole class, so statements from all instances run one at a time.
	 */
	private static byte[] lock = new byte[0];
	
	private Context mContext;
	private Database mDatabase;
	protected Table mTable;
	
	private String mDBName;
	private String mKey;
	
	public SQLiteTemplate(Context context, String dbName, Table table, String key) {
		this(context, dbName, table, key, 1);
	}
	
	public SQLiteTemplate(Context context, String dbName, Table table, String key, int version) {
		if (version < 1)
			throw new IllegalArgumentException("Version must be >= 1, was "
					+ version);
		mDatabase = SQLiteManager.getInstance(context).getDatabase(dbName, key);
		this.mContext = context;
		this.mDBName = dbName;
		this.mTable = table;
		this.mKey = key;
		mNewVersion = version;
		initTable();
	}
	
	private void initTable() {
		synchronized (lock) {
			try {
				// Creation happens only once per database. The reflect row inserted after it
				// stores dbName.tableName and the Table class name, so SQLiteManager can rebuild
				// the Table on the next open.
				if (!mDatabase.getTableNames().contains(mTable.tableName)) {
					// create table
					mDatabase.exec(mTable.getCreateSql(), null);
					mDatabase.setVersion(mNewVersion);
					mDatabase.registed(mTable);
					new ReflectDAO(mContext, mDatabase).insert(
							new ReflectTable().getColumns(),
							new String[] {
									mDBName + "." + mTable.tableName,
									mTable.getClass().getName()
					});
				} else {
					int version = mDatabase.getVersion();
					// Upgrade runs only when the passed version is higher. For example, stored 1
					// and passed 2 calls update and then stores 2, while an equal or lower version
					// changes nothing.
					if (mNewVersion > version) {
						mDatabase.update();
						mDatabase.setVersion(mNewVersion);
					}
				}
			} catch (Exception e) {e.printStackTrace();}
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		try {
			SQLiteManager.getInstance(mContext).close(mDatabase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据键删除指定行
	 * 
	 * @param table 表名
	 * @param column 字段名
	 * @param value 字段值
	 */
	public void deleteByKey(String table, String column, String value) {
		// With table t, column c and value O'Hara, the statement becomes DELETE FROM t WHERE
		// c='O''Hara'.
		StringBuffer sb = new StringBuffer(152);
		sb.append("DELETE FROM ");
		sb.append(table);
		sb.append(" WHERE ");
		sb.append(column);
		sb.append("=");
		sb.append("'");
		// quotes inside the value are doubled so it stays one SQL literal
		sb.append(value == null ? null : value.replace("'", "''"));
		sb.append("'");
		synchronized (lock) {
			mDatabase.exec(sb.toString(), null);
		}
	}
	/**
	 * 通过SQL语句对表进行操作
	 */
	public TableResult excute(String sql) {
		synchronized (lock) {
			return mDatabase.get_table(sql);
		}
	}
	public void excuteUpdate(String sql) {
		excuteUpdate(sql, null);
	}
	public void excuteUpdate(String sql, Callback callback) {
		synchronized (lock) {
			try {
				mDatabase.exec(sql, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 插入数据
	 */
	public void insert(ContentValues cv) {
		synchronized (lock) {
			mDatabase.insert(mTable.tableName, cv);
		}
	}
	/**
	 * 插入数据
	 */
	public void insert(List<ContentValues> list) {
		synchronized (lock) {
			mDatabase.insert(mTable.tableName, list);
		}
	}
	
	public <T> List<T> query(String table, RowMapper<T> rowMapper) {
		return query(table, null, null, rowMapper);
	}
	public <T> List<T> query(String table, String criteria, RowMapper<T> rowMapper) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append(table);
		// Null or empty criteria select every row.
		if (criteria != null && criteria.length() > 0) {
			sb.append(" WHERE " + criteria);
		}
		TableResult tabs;
		synchronized (lock) {
			Log.i(TAG, "=-=" + sb.toString());
			tabs = mDatabase.get_table(sb.toString());
		}
		// Each column name maps to its index in a row so mappers can read by name; if a name
		// repeats, the later index wins.
		String[] columns = tabs.column;
		HashMap<String, Integer> columnMap = new HashMap<String, Integer>();
		for (int i = 0; i < columns.length; i++) {
			columnMap.put(columns[i], i);
		}
		List<T> list = new ArrayList<T>();
		for (String[] records : tabs.rows) {
			// The position argument is always 0, not the row index.
			list.add(rowMapper.mapRow(records, columnMap, 0));
		}
		return list;
	}
	/**
	 * 查询数据
	 * 
	 * @param table 表名
	 * @param key 字段名
	 * @param value 字段值
	 * 
	 * @return 查询结果
	 */
	public <T> List<T> query(String table, String key, String value, RowMapper<T> rowMapper) {
		StringBuilder sb = new StringBuilder();
		// When key or value is null the criteria stay empty, so every row of the table is
		// returned.
		if (key != null && value != null) {
			sb.append(key);
			sb.append("=");
			sb.append("'");
			// quotes inside the value are doubled so it stays one SQL literal
			sb.append(value.replace("'", "''"));
			sb.append("'");
		}
		return query(table, sb.toString(), rowMapper);
	}

	/**
	 * Runs the given SQL as is and maps rows the same way as query.
	 */
	public <T> List<T> querySql(String sql, RowMapper<T> rowMapper) {
		TableResult tabs;
		synchronized (lock) {
			tabs = mDatabase.get_table(sql);
		}
		String[] columns = tabs.column;
		HashMap<String, Integer> columnMap = new HashMap<String, Integer>();
		for (int i = 0; i < columns.length; i++) {
			columnMap.put(columns[i], i);
		}
		List<T> list = new ArrayList<T>();
		for (String[] records : tabs.rows) {
			list.add(rowMapper.mapRow(records, columnMap, 0));
		}
		return list;
	}
	public interface RowMapper<T> {
		T mapRow(String[] rows, HashMap<String, Integer> columns, int position);
	}

}
