/*
 * Reads app bundle rows from the table described by AppBundleTable and turns each one into an
 * AppBundle through the shared static mapper. Both query forms hand the table name and the filter
 * to the SQLiteTemplate built by BaseDAO.
 */
package cn.evledex.mmcommon.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;

import cn.evledex.mmcommon.database.table.AppBundleTable;
import cn.evledex.mmcommon.model.AppBundle;

import java.util.HashMap;
import java.util.List;

public class AppBundleDAO extends BaseDAO implements WXDAO {

	public AppBundleDAO(Context context) {
		super(context, new AppBundleTable());
	}

	@Override
	public List<AppBundle> query(String key, String value) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, key, value, mapper);
	}
	
	public List<AppBundle> query(String strWhere) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, strWhere, mapper);
	}

	/**
	 * Each value is found through its column name in columns, so the order of the row array does
	 * not matter here; a non-numeric _id makes parseInt throw, and a missing column name unboxes
	 * null, and nothing in this mapper catches either.
	 */
	public static SQLiteTemplate.RowMapper<AppBundle> mapper = new SQLiteTemplate.RowMapper<AppBundle>() {
		@Override
		public AppBundle mapRow(String[] rows, HashMap<String, Integer> columns, int rowNum) {
			AppBundle appBundle = new AppBundle();
			appBundle.setId(Integer.parseInt(rows[columns.get("_id")]));
			appBundle.setBundleId(rows[columns.get("ab_bundle_id")]);
			appBundle.setParentId(rows[columns.get("ab_parent_id")]);
			appBundle.setUserId(rows[columns.get("ab_user_id")]);
			appBundle.setBundleName(rows[columns.get("ab_bundle_name")]);
			appBundle.setIcon(rows[columns.get("ab_icon_url")]);
			return appBundle;
		}
	};
}
