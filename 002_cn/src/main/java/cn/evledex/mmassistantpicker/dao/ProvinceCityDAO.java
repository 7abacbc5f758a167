/*
 * Stores per-bundle app lists in one table, partitioned by an integer bundle_tag. clearAndAdd
 * deletes only the rows carrying the given flag, then inserts the new list stamped with that flag.
 * query(int) reads that partition back through the shared mapper. The other query forms filter by
 * any column or by a caller-supplied clause, and the mapper builds a BundleAppInfo from each row
 * by column name.
 */
package cn.evledex.mmassistantpicker.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.ContentValues;
import android.content.Context;

import cn.evledex.mmassistantpicker.table.ProvinceCityTable;
import cn.evledex.mmcommon.model.BundleAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ProvinceCityDAO extends BaseDAO implements WXDAO {

	public static SQLiteTemplate.RowMapper<BundleAppInfo> mapper = new SQLiteTemplate.RowMapper<BundleAppInfo>() {

		@Override
		public BundleAppInfo mapRow(String[] values, HashMap<String, Integer> mapColumns, int rowNum) {
			BundleAppInfo info = new BundleAppInfo();

			// As in the other mappers, a missing column or bad number leaves later fields at their
			// defaults and the object is still returned.
			try {
				info.id = Integer.valueOf(values[mapColumns.get("_id")]);
				info.appName = values[mapColumns.get("app_name")];
				info.packageName = values[mapColumns.get("p_name")];
				info.caid = values[mapColumns.get("data_id")];
				info.versionName = values[mapColumns.get("v_name")];
				info.versionCode = Integer.parseInt(values[mapColumns.get("v_code")]);
				info.fileSize = Long.parseLong(values[mapColumns.get("file_size")]);
				info.cityName = values[mapColumns.get("city_name")];
				info.bundleName = values[mapColumns.get("buddle_name")];
				info.type = values[mapColumns.get("sub_category")];
				info.downloadUrl = values[mapColumns.get("download_url")];
				info.iconUrl = values[mapColumns.get("icon_url")];
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return info;
		}
	};

	public ProvinceCityDAO(Context context) {
		super(context, new ProvinceCityTable());
	}

	public void clearAndAdd(List<BundleAppInfo> list, int flag) throws SQLite3.Exception {
		// Only this flag's rows are removed, so lists stored under other flags survive.
		deleteAll(flag);
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		for(BundleAppInfo info : list){
			ContentValues cv = new ContentValues();
			cv.put("app_name", info.appName);
			cv.put("p_name", info.packageName);
			cv.put("data_id", info.caid);
			cv.put("v_name", info.versionName);
			cv.put("v_code", info.versionCode);
			cv.put("file_size", info.fileSize);
			cv.put("city_name", info.cityName);
			cv.put("buddle_name", info.bundleName);
			cv.put("sub_category", info.type);
			cv.put("download_url", info.downloadUrl);
			cv.put("icon_url", info.iconUrl);
			// Every row in this batch carries the same flag, which is what deleteAll(int) and
			// query(int) match on.
			cv.put("bundle_tag", flag);
			
			cvList.add(cv);
		}
		
		mSQLiteTemplate.insert(cvList);
	}
	
	public void deleteAll(int flag) throws SQLite3.Exception {
		// With flag 2 this gives delete from <table> where bundle_tag=2.
		String sql = String.format("delete from %s where %s=%d", mTable.tableName, "bundle_tag", flag);
		// Prints the statement to standard output before running it.
		System.out.println("==>"+sql);
		mSQLiteTemplate.excuteUpdate(sql);
	}
	
	public List<BundleAppInfo> query(int flag) throws SQLite3.Exception {
		// The flag is compared in its string form, so 1 is passed as "1".
		return mSQLiteTemplate.query(mTable.tableName, "bundle_tag", String.valueOf(flag), mapper);
	}
	
	@Override
	public List<BundleAppInfo> query() throws SQLite3.Exception {
		return query(null, null);
	}

	@Override
	public List<BundleAppInfo> query(String key, String value) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, key, value, mapper);
	}
	
	public List<BundleAppInfo> query(String sql){
		List<BundleAppInfo> result;
		try {
			// A failing query is printed and yields the immutable empty list.
			result = mSQLiteTemplate.query(mTable.tableName, sql, mapper);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			result = Collections.emptyList();
		}
		return result;
	}
}
