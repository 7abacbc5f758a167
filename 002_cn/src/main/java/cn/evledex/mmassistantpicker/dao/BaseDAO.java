/*
 * Binds one Table to a SQLiteTemplate on the shared database file from Constants, and turns arrays
 * of column names and values into inserts and deletes. Subclasses reuse these helpers and supply
 * their own query methods with row mappers. Column-name arrays and value arrays are paired by
 * index throughout.
 */
package cn.evledex.mmassistantpicker.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.Table;
import SQLite3.WXDAO;

import android.content.ContentValues;
import android.content.Context;

import cn.evledex.mmassistantpicker.constant.Constants;

import java.util.ArrayList;
import java.util.List;

public class BaseDAO<T> implements WXDAO {
	
	protected Table mTable;
	protected SQLiteTemplate mSQLiteTemplate;
	
	public BaseDAO(Context context, Table table){
		mTable = table;
		mSQLiteTemplate = new SQLiteTemplate(context, Constants.DB_NAME, mTable, Constants.DB_KEY);
	}
	
	public SQLiteTemplate getSQLiteTemplate()
	{
		return mSQLiteTemplate;
	}
	
	public Table getTable(){
		return mTable;
	}
	
	public void deleteAll() throws SQLite3.Exception {
		// Removes every row of this table, since the statement has no where clause.
		mSQLiteTemplate.excuteUpdate(String.format("delete from %s", mTable.tableName));
	}
	
	@Override
	public void insert(String[] strColumnsData) {
		// Values are paired by position with the table's full column list, so the array must
		// follow that order.
		this.insert(mTable.getColumns(), strColumnsData);
	}
	
	@Override
	public void insert(String[] strColumnsName, String[] strColumnsData) {
		ContentValues cv = new ContentValues();
		// The loop runs over the name count, so data needs at least that many entries; any extra
		// entries are ignored.
		for (int i = 0; i < strColumnsName.length; i++) {
			cv.put(strColumnsName[i], strColumnsData[i]);
		}
		mSQLiteTemplate.insert(cv);
	}
	
	public void insert(List<String[]> strColumnsData){
		this.insert(mTable.getColumns(), strColumnsData);
	}
	
	public void insert(String[] strColumnsName, List<String[]> strColumnsDatas){
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		
		for (String[] strColumnsData : strColumnsDatas) {
			ContentValues cv = new ContentValues();

			for (int i = 0; i < strColumnsName.length; i++) {
				cv.put(strColumnsName[i], strColumnsData[i]);
			}
			
			cvList.add(cv);
		}

		// All rows go to the template in a single call.
		mSQLiteTemplate.insert(cvList);
	}
	
	/**
	 * Builds literal SQL rather than ContentValues, so Number values stay unquoted; e.g. columns
	 * {a,b} with values {5, "it's"} give insert into T(a,b) values(5,'it''s').
	 */
	public void insert(String[] strColumnsName,  Object[] strColumnsData){
		StringBuilder sb = new StringBuilder("insert into " + mTable.tableName + "(");
		for (int i = 0; i < strColumnsName.length; i++) {
			sb.append(strColumnsName[i]);
			if (i < strColumnsName.length - 1)
				sb.append(",");
		}
		sb.append(") values(");
		for (int i = 0; i < strColumnsName.length; i++) {
			Object value = strColumnsData[i];
			// Anything that is not a Number is quoted, including null, which is stored as an empty
			// string rather than NULL.
			if (value instanceof Number) {
				sb.append(value.toString());
			} else
				// single quotes are doubled so the value stays a string literal
				sb.append("'").append(value == null ? "" : value.toString().replace("'", "''"))
						.append("'");
			if (i < strColumnsName.length - 1)
				sb.append(",");
		}
		sb.append(")");
		mSQLiteTemplate.excuteUpdate(sb.toString());
	}
	
	@Override
	public void deleteById(String id) throws SQLite3.Exception {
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
