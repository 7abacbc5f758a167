/*
 * Caches the category app list in its own table. add replaces the whole table with TypeAppInfo
 * rows. The shared mapper turns each result row back into a TypeAppInfo by looking up columns by
 * name. Queries go through SQLiteTemplate, filtered either by one column value or by a
 * caller-supplied clause.
 */
package cn.evledex.mmassistantpicker.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.ContentValues;
import android.content.Context;

import cn.evledex.mmassistantpicker.table.CategoryTable;
import cn.evledex.mmcommon.model.TypeAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CategoryDAO extends BaseDAO implements WXDAO {
	
	public static SQLiteTemplate.RowMapper<TypeAppInfo> mapper = new SQLiteTemplate.RowMapper<TypeAppInfo>() {

		@Override
		public TypeAppInfo mapRow(String[] values, HashMap<String, Integer> mapColumns, int rowNum) {
			TypeAppInfo info = new TypeAppInfo();

			// A missing column (null index on unboxing) or an unparsable number throws inside this
			// block. Fields set before that keep their values and later ones stay at defaults, and
			// the partly filled object is still returned.
			try {
				info.id = Integer.valueOf(values[mapColumns.get("_id")]);
				info.appName = values[mapColumns.get("app_name")];
				info.packageName = values[mapColumns.get("p_name")];
				info.caid = values[mapColumns.get("data_id")];
				info.versionName = values[mapColumns.get("v_name")];
				info.versionCode = Integer.parseInt(values[mapColumns.get("v_code")]);
				info.fileSize = Long.parseLong(values[mapColumns.get("file_size")]);
				info.oneLevel = values[mapColumns.get("category")];
				info.type = values[mapColumns.get("sub_category")];
				info.downloadUrl = values[mapColumns.get("download_url")];
				info.iconUrl = values[mapColumns.get("icon_url")];
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return info;
		}
	};

	public CategoryDAO(Context context) {
		super(context, new CategoryTable());
	}

	public void add(List<TypeAppInfo> list) throws SQLite3.Exception {
		// Clears the table first, so the list replaces the previous content and an empty list
		// leaves the table empty. _id is not written here.
		deleteAll();
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		for(TypeAppInfo info : list){
			ContentValues cv = new ContentValues();
			cv.put("app_name", info.appName);
			cv.put("p_name", info.packageName);
			cv.put("data_id", info.caid);
			cv.put("v_name", info.versionName);
			cv.put("v_code", info.versionCode);
			cv.put("file_size", info.fileSize);
			cv.put("category", info.oneLevel);
			cv.put("sub_category", info.type);
			cv.put("download_url", info.downloadUrl);
			cv.put("icon_url", info.iconUrl);
			
			cvList.add(cv);
		}
		
		mSQLiteTemplate.insert(cvList);
	}
	
	@Override
	public List<TypeAppInfo> query() throws SQLite3.Exception {
		return query(null, null);
	}

	@Override
	public List<TypeAppInfo> query(String key, String value) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, key, value, mapper);
	}
	
	public List<TypeAppInfo> query(String sql){
		List<TypeAppInfo> result;
		// A failing query is printed and turned into Collections.emptyList(), which is immutable,
		// so callers must not add to the result.
		try {
			result = mSQLiteTemplate.query(mTable.tableName, sql, mapper);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			result = Collections.emptyList();
		}
		return result;
	}
	
}
