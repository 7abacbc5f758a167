/*
 * Wraps a Database obtained from SQLiteManager for one Table. The constructor creates that table
 * on first use, or runs an upgrade when a higher version is passed. The other methods build SQL
 * strings, run them through the Database, and turn TableResult rows into objects through a
 * caller-supplied RowMapper. Initialization, inserts, queries and exec calls all hold the static
 * lock that every instance shares. Callers construct a template, use it, then call close() to hand
 * the database back to SQLiteManager.
 */
package SQLite3;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SQLiteTemplate {
	private static final String TAG = SQLiteTemplate.class.getSimpleName();
	protected Table mTable;
	private Database mDatabase;
	private Context mContext;
	private String mDBName;
	private String mKey;

	/**
	 * Zero-length array used only as a monitor. Because it is static, it serializes database work
	 * across every SQLiteTemplate instance, not just this one.
	 */
	private static byte[] lock = new byte[0];
	/**
	 * Static, so it holds the version of the most recently constructed template. The constructor
	 * sets it and calls initTable inside one lock so that another constructor cannot overwrite it
	 * between the two steps.
	 */
	private static int mNewVersion = 0;

	public SQLiteTemplate(Context context, String dbName, Table table,
			String key) {
		// Templates built without a version are treated as version 1.
		this(context, dbName, table, key, 1);
	}

	public SQLiteTemplate(Context context, String dbName, Table table,
			String key, int version) {
		// Version 0 or negative is rejected before any database is touched.
		if (version < 1) {
			throw new IllegalArgumentException("Version must be >= 1, was "
					+ version);
		}
		mDatabase = SQLiteManager.getInstance(context).getDatabase(dbName, key);
		mContext = context;
		mDBName = dbName;
		mTable = table;
		mKey = key;
		synchronized (lock) {
			mNewVersion = version;
			initTable();
		}
	}

	/**
	 * 初始化表：创建表、表升级
	 */
	private void initTable() {
		synchronized (lock) {
			try {
				List<String> list = mDatabase.getTableNames();
				// A missing table is created and registered. An existing table is only upgraded
				// when the requested version is higher than the stored one.
				if (!list.contains(mTable.tableName)) {
					// 如果数据库中不存在此表，则创建
					mDatabase.exec(mTable.getCreateSql(), null);
					// 设置现在的数据库版本
					if (mNewVersion > mDatabase.getVersion()) {
						mDatabase.setVersion(mNewVersion);
					}
					// 注册一下表
					mDatabase.registed(mTable);
					// 注册到数据管理表中
					ReflectDAO mReflectDAO = new ReflectDAO(mContext, mDatabase);
					// Records the table in the reflect table as "dbName.tableName" plus the Table
					// subclass's class name. For example, dbName "app.db" and table "user" give
					// "app.db.user".
					mReflectDAO.insert(
							new ReflectTable().getColumns(),
							new String[] { mDBName + "." + mTable.tableName,
									mTable.getClass().getName() });
				} else {
					int oldVersion = mDatabase.getVersion();
					// Example: stored version 2 and requested version 3 run update(), then store
					// 3. A requested version of 2 or lower leaves the table untouched.
					if (mNewVersion > oldVersion) {
						// 如果有新的版本，则需要升级
						mDatabase.update();
						// 设置现在的数据库版本
						mDatabase.setVersion(mNewVersion);
					}
				}
			} catch (Exception e) {
				// Any failure during creation or upgrade is only printed, so the constructor still
				// returns normally.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		try {
			// Returns the database to SQLiteManager. Errors are printed rather than thrown.
			SQLiteManager.getInstance(mContext).close(mDatabase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入数据表
	 * 
	 * @param values
	 */
	public void insert(ContentValues values) {
		synchronized (lock) {
			mDatabase.insert(mTable.tableName, values);
		}
	}

	/**
	 * 插入数据表
	 * 
	 * @param values
	 */
	public void insert(List<ContentValues> values) {
		synchronized (lock) {
			mDatabase.insert(mTable.tableName, values);
		}
	}

	/**
	 * 查询数据
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public TableResult excute(String sql) throws Exception {
		synchronized (lock) {
			// Runs the given SQL as-is and returns the raw column and row result.
			TableResult t = mDatabase.get_table(sql);
			return t;
		}
	}

	/**
	 * 根据key删除数据
	 * 
	 * @param tableName
	 * @param key
	 * @param value
	 * @throws Exception
	 */
	public void deleteByKey(String tableName, String key, String value)
			throws Exception {
		// Builds DELETE FROM table WHERE key='value'. For example, a value of O'Brien becomes
		// 'O''Brien'.
		StringBuffer sb = new StringBuffer(152);
		sb.append("DELETE FROM ");
		sb.append(tableName);
		sb.append(" WHERE ");
		sb.append(key);
		sb.append("=");
		sb.append("'");
		// 转义单引号，避免值中的引号破坏SQL语句
		sb.append(value == null ? null : value.replace("'", "''"));
		sb.append("'");
		synchronized (lock) {
			mDatabase.exec(sb.toString(), null);
		}
	}

	/**
	 * 查询表数据
	 * 
	 * @param tableName
	 *            表名
	 * @return
	 * @throws Exception
	 */
	public <T> List<T> query(String tableName, RowMapper<T> rowMapper)
			throws Exception {
		// A null key and value produce an empty clause, so every row of the table is returned.
		return query(tableName, null, null, rowMapper);
	}

	/**
	 * 根据key查询表数据
	 * 
	 * @param tableName
	 *            表名
	 * @param key
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public <T> List<T> query(String tableName, String key, String value,
			RowMapper<T> rowMapper) throws Exception {
		StringBuilder sb = new StringBuilder();
		// A clause is built only when both key and value are non-null. Otherwise the empty string
		// makes the next overload omit WHERE.
		if (key != null && value != null) {
			sb.append(key);
			sb.append("=");
			sb.append("'");
			// 转义单引号，避免值中的引号破坏SQL语句
			sb.append(value.replace("'", "''"));
			sb.append("'");
		}
		return query(tableName, sb.toString(), rowMapper);
	}

	/**
	 * 根据条件查询表数据
	 * 
	 * @param tableName
	 *            表名
	 * @param clause
	 * @return
	 * @throws Exception
	 */
	public <T> List<T> query(String tableName, String clause,
			RowMapper<T> rowMapper) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append(tableName);
		// The clause is appended verbatim, so callers must supply valid SQL for it.
		if (clause != null && clause.length() > 0) {
			sb.append(" WHERE " + clause);
		}

		TableResult t = null;
		synchronized (lock) {
			Log.i(TAG, "=-="+sb.toString());
			t = mDatabase.get_table(sb.toString());
		}
		// Maps each column name to its position so that mappers can read fields by name. A
		// repeated column name keeps its last index.
		String[] colume = t.column;
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < colume.length; i++) {
			map.put(colume[i], i);
		}

		List<T> list = new ArrayList<T>();
		Vector<String[]> rows = t.rows;
		for (String[] row : rows) {
			// The third argument is always 0 here, whatever the row's position.
			list.add(rowMapper.mapRow(row, map, 0));
		}
		return list;
	}

	/**
	 * 查询表数据
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public <T> List<T> querySql(String sql, RowMapper<T> rowMapper)
			throws Exception {
		// Same row mapping as query, but for a full SQL statement supplied by the caller.
		TableResult t = null;
		synchronized (lock) {
			t = mDatabase.get_table(sql);
		}
		String[] colume = t.column;
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < colume.length; i++) {
			map.put(colume[i], i);
		}

		List<T> list = new ArrayList<T>();
		Vector<String[]> rows = t.rows;
		for (String[] row : rows) {
			list.add(rowMapper.mapRow(row, map, 0));
		}
		return list;
	}

	public void excuteUpdate(String sql) {
		// Runs without a row callback.
		excuteUpdate(sql, null);
	}

	/**
	 * 执行SQL
	 * 
	 * @param sql
	 */
	public void excuteUpdate(String sql, Callback cb) {
		synchronized (lock) {
			// Unlike excute, failures are printed and not thrown to the caller.
			try {
				mDatabase.exec(sql, cb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 结果集映射到对象
	 * 
	 */
	public interface RowMapper<T> {
		/**
		 * Receives one row's values as strings and the column-name-to-index map built by the query
		 * methods.
		 */
		T mapRow(String[] row, HashMap<String, Integer> map, int index);
	}
}
