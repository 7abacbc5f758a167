/*
 * Base for the table DAOs: each one pairs a Table description with its own SQLiteTemplate on the
 * same database file. Inserts are built as ContentValues by matching column names to values by
 * position. Deletes and raw SQL go through the template, and subclasses supply the row-mapped
 * query methods.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;
import SQLite3.Table;
import SQLite3.WXDAO;

import android.content.ContentValues;
import android.content.Context;

import cn.evledex.mmcommon.storage.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class BaseDao<T> implements WXDAO {
	protected Table table;
	protected SQLiteTemplate template;
	/**
	 * Passed to SQLiteTemplate in the constructor, so it must be set by field initialization,
	 * before the constructor body runs.
	 */
	protected int dbVersion = 23;

	public BaseDao(Context context, Table table) {
		this.table = table;
		// StoragePaths.dbPassword is read at this moment, so it has to be assigned before the DAO
		// is constructed.
		this.template = new SQLiteTemplate(context, "MMAssistant.db", this.table, StoragePaths.dbPassword, this.dbVersion);
	}

	public SQLiteTemplate getTemplate()
	{
		return this.template;
	}

	public void insertRows(List<String[]> rows) {
		insertRowsWithColumns(this.table.getColumns(), rows);
	}

	/**
	 * Each row must have at least as many values as there are columns, or the loop throws
	 * ArrayIndexOutOfBoundsException; extra values are ignored. All rows go to the template in one
	 * insert call.
	 */
	public void insertRowsWithColumns(String[] columns, List<String[]> rows) {
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		for (String[] sa : rows) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				cv.put(columns[i], sa[i]);
			}
			cvList.add(cv);
		}
		this.template.insert(cvList);
	}

	public Table getTable() {
		return this.table;
	}

	public void clearTable() {
		// Deletes every row but keeps the table.
		String sql = String.format("delete from %s", new Object[] { this.table.tableName });
		this.template.excuteUpdate(sql);
	}

	public void delete(String key, String value) {
		this.template.deleteByKey(this.table.tableName, key, value);
	}

	public void deleteById(String id) {
		// Matches on the table's primary key column.
		this.template.deleteByKey(this.table.tableName, this.table.primaryKey, id);
	}

	public void insert(String[] values) {
		insert(this.table.getColumns(), values);
	}

	/**
	 * Same positional pairing as for batches: columns[0] gets values[0], and so on.
	 */
	public void insert(String[] columns, String[] values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			cv.put(columns[i], values[i]);
		}
		this.template.insert(cv);
	}

	public <T> List<T> query() {
		return query(null, null);
	}

	/**
	 * Subclasses override this with their own row mapper; the no-argument query calls this with
	 * null for both clauses.
	 */
	public <T> List<T> query(String selection, String orderBy) {
		return null;
	}
}
