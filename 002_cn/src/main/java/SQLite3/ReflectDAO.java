/*
 * Stores and reads rows of the reflect table, each pairing a table name with a class name. The
 * constructor creates the table if it is absent. Insert, delete and query run on the shared
 * Database while holding this object's lock, and query turns each result row into a ReflectInfo
 * through the static mapper.
 */
package SQLite3;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ReflectDAO implements WXDAO {

	protected Database mDatabase;
	/**
	 * Empty array used only as the monitor for database calls; it serializes just the calls made
	 * through this DAO instance.
	 */
	protected byte[] lock = new byte[0];
	
	protected Table mTable = new ReflectTable();
	
	/**
	 * Reads the table-name and class-name cells by header lookup; if a column is missing, the
	 * exception is printed and the partly filled object is still returned.
	 */
	public static SQLiteTemplate.RowMapper<ReflectInfo> mapper = new SQLiteTemplate.RowMapper<ReflectInfo>() {
		@Override
		public ReflectInfo mapRow(String[] data, HashMap<String, Integer> columnIndex, int rowNum) {
			ReflectInfo user = new ReflectInfo();
			try {
				user.setTBName(data[columnIndex.get(ReflectTable.Column.COLUMN_TBNAME)]);
				user.setClsName(data[columnIndex.get(ReflectTable.Column.COLUMN_CLSNAME)]);
				
			} catch (java.lang.Exception e) {
				e.printStackTrace();
			}
			return user;
		}
	};
	
	public ReflectDAO(Context context, Database database) {
		mDatabase = database;
		// Runs CREATE TABLE IF NOT EXISTS, so constructing the DAO again does not recreate the
		// table; a failure is printed, not thrown.
		create();
	}

	private void create() {
		try {
			mDatabase.exec(mTable.getCreateSql(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void insert(String[] strColumnsData) {
		// Data must follow getColumns order: table name first, then class name.
		insert(mTable.getColumns(), strColumnsData);
	}

	@Override
	public void insert(String[] strColumnsName, String[] strColumnsData) {
		ContentValues cv = new ContentValues();
		// The loop runs over the names, so the data array must be at least as long as the names
		// array.
		for (int i = 0; i < strColumnsName.length; i++) {
			cv.put(strColumnsName[i], strColumnsData[i]);
		}
		synchronized(lock) {
			mDatabase.insert(mTable.tableName, cv);
		}
	}

	@Override
	public void deleteById(String id) throws Exception {
		delete(mTable.primaryKey, id);
	}

	@Override
	public void delete(String key, String value) throws Exception {
		StringBuffer sql = new StringBuffer(152);
		sql.append("DELETE FROM ");
		sql.append(mTable.tableName);
		sql.append(" WHERE ");
		sql.append(key);
		sql.append("=");
		sql.append("'");
		// escape quotes so the value stays inside the SQL string literal
		sql.append(value == null ? null : value.replace("'", "''"));
		sql.append("'");
		synchronized (lock) {
			mDatabase.exec(sql.toString(), null);
		}
	}

	@Override
	public List<ReflectInfo> query() throws Exception{
		return query(null, null);
	}

	@Override
	public List<ReflectInfo> query(String key, String value) throws Exception{
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append(mTable.tableName);
		
		// A null or empty key or value drops the WHERE clause, so every row is returned.
		if (key != null && key.length() > 0 && value != null && value.length() > 0) {
			sql.append(" WHERE ");
			sql.append(key);
			sql.append(" = ");
			sql.append("'");
			// escape quotes so the value stays inside the SQL string literal
			sql.append(value.replace("'", "''"));
			sql.append("'");
		}
		TableResult results;
		synchronized (lock) {
			results = mDatabase.get_table(sql.toString());
		}
		
		String[] columns = results.column;
		// Maps each header name to its position so the mapper finds its columns whatever order
		// SELECT * gives.
		HashMap<String, Integer> columnsIndex = new HashMap<String, Integer>();
		for (int i = 0; i < columns.length; i++) {
			columnsIndex.put(columns[i], i);
		}

		Vector<String[]> vector = results.rows;
		List<ReflectInfo> list = new ArrayList<ReflectInfo>();
		for (String[] data : vector) {
			list.add(mapper.mapRow(data, columnsIndex, 0));
		}
		return list;
	}
}
