/*
 * Gives each table DAO one SQLiteTemplate opened on MMAssistant.db for its own Table, plus shared
 * insert and delete helpers. Subclasses pass their table to the constructor and override query
 * with their own row mapper.
 */
package cn.evledex.mmcommon.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.Table;
import SQLite3.WXDAO;

import android.content.ContentValues;
import android.content.Context;

import cn.evledex.mmcommon.constant.Constants;

import java.util.ArrayList;
import java.util.List;

public class BaseDAO<T> implements WXDAO {

	protected SQLiteTemplate mSQLiteTemplate;
	/**
	 * Schema version handed to SQLiteTemplate together with the table; every DAO built through
	 * this constructor passes the same value.
	 */
	protected int mNewVersion = 23;
	protected Table mTable;

	public BaseDAO(Context context, Table table) {
		this.mTable = table;
		mSQLiteTemplate = new SQLiteTemplate(context, "MMAssistant.db", mTable, Constants.DB_KEY, mNewVersion);
	}

	public SQLiteTemplate getSQLiteTemplate() {
		return mSQLiteTemplate;
	}

	public Table getTable() {
		return mTable;
	}

	public void deleteAll() throws SQLite3.Exception {
		mSQLiteTemplate.excuteUpdate(String.format("delete from %s", mTable.tableName));
	}

	@Override
	public void insert(String[] strColumnsDatas) {
		// Uses the table's own column list, so the data array is read in that column order and
		// must be at least as long as that list.
		insert(mTable.getColumns(), strColumnsDatas);
	}

	@Override
	public void insert(String[] strColumnsName, String[] strColumnsDatas) {
		ContentValues cv = new ContentValues();
		// strColumnsDatas must be at least as long as strColumnsName; extra data entries are
		// ignored.
		for (int i = 0; i < strColumnsName.length; i++) {
			cv.put(strColumnsName[i], strColumnsDatas[i]);
		}
		mSQLiteTemplate.insert(cv);
	}

	public void insert(List<String[]> strColumnsDatas) {
		insert(mTable.getColumns(), strColumnsDatas);
	}

	public void insert(String[] strColumnsName, List<String[]> strColumnsDatas) {
		List<ContentValues> cvs = new ArrayList<ContentValues>();
		// Builds one ContentValues per data row and hands the whole list to the template in a
		// single call.
		for (String[] strColumnsData : strColumnsDatas) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < strColumnsName.length; i++) {
				cv.put(strColumnsName[i], strColumnsData[i]);
			}
			cvs.add(cv);
		}
		mSQLiteTemplate.insert(cvs);
	}

	/**
	 * Writes a literal INSERT instead of using ContentValues: columns {a, b} with data {5, "x'y"}
	 * give insert into T(a,b) values(5,'x''y'), and a null value becomes ''.
	 */
	public void insert(String[] strColumnsName, Object[] strColumnsData) {
		StringBuilder buffer = new StringBuilder("insert into " + mTable.tableName + "(");
		for (int i = 0; i < strColumnsName.length; i++) {
			buffer.append(strColumnsName[i]);
			if (i < strColumnsName.length - 1) {
				buffer.append(",");
			}
		}
		buffer.append(") values(");
		for (int i = 0; i < strColumnsName.length; i++) {
			Object obj = strColumnsData[i];
			if (obj instanceof Number) {
				buffer.append(obj.toString());
			} else {
				// numbers go in as they are, everything else as a quoted string literal
				buffer.append("'" + (obj == null ? "" : obj.toString().replace("'", "''")) + "'");
			}
			if (i < strColumnsName.length - 1) {
				buffer.append(",");
			}
		}
		buffer.append(")");
		mSQLiteTemplate.excuteUpdate(buffer.toString());
	}

	@Override
	public void deleteById(String id) throws SQLite3.Exception {
		// Deletes by the primary key column that the table declares.
		mSQLiteTemplate.deleteByKey(mTable.tableName, mTable.primaryKey, id);
	}

	@Override
	public void delete(String key, String value) throws SQLite3.Exception {
		mSQLiteTemplate.deleteByKey(mTable.tableName, key, value);
	}

	@Override
	public <T> List<T> query() throws SQLite3.Exception {
		return query(null, null);
	}

	@Override
	public <T> List<T> query(String key, String value) throws SQLite3.Exception {
		return null;
	}
}
