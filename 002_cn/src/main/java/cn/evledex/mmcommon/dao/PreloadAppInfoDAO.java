/*
 * Reads preloaded app entries from the table through BaseDAO into AppInfo objects. The query
 * variants take either a key and value or a raw where clause, to which limit and offset may be
 * appended. The key/value variant throws SQLite3.Exception. The where-clause variants catch it,
 * print it and return an empty list, so callers cannot tell a failure from an empty result.
 */
package cn.evledex.mmcommon.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;

import cn.evledex.mmcommon.database.table.PreloadAppInfoTable;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreloadAppInfoDAO extends BaseDAO implements WXDAO{
	
	public PreloadAppInfoDAO(Context context) {
		super(context, new PreloadAppInfoTable());
	}

	/**
	 * 通过key，value读取表中APP记录
	 * @throws SQLite3.Exception
	 */
	@Override
	public List<AppInfo> query(String key,String value) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, key, value, mapper);
	}
	
	public List<AppInfo> query(String whereClause, int limit) {
		try {
			// The clause is joined directly to " limit ", e.g. ("pa_type='1'", 10) gives
			// "pa_type='1' limit 10".
			return mSQLiteTemplate.query(mTable.tableName, whereClause + " limit " + limit, mapper);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			return new ArrayList<AppInfo>();
		}
	}
	
	public List<AppInfo> query(String whereClause, int limit, int offset) {
		try {
			// E.g. a page size of 10 for the third page is limit 10, offset 20; with no ORDER BY,
			// the rows come in whatever order SQLite returns.
			return mSQLiteTemplate.query(mTable.tableName, whereClause + " limit " + limit + " offset " + offset, mapper);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			return new ArrayList<AppInfo>();
		}
	}
	
	public List<AppInfo> query(String whereClause) {
		try {
			return mSQLiteTemplate.query(mTable.tableName, whereClause, mapper);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			return new ArrayList<AppInfo>();
		}
	}
	
	/**
	 * Numeric columns are parsed with valueOf and parseLong; a null, empty or non-numeric value
	 * throws NumberFormatException, which nothing here catches.
	 */
	public static SQLiteTemplate.RowMapper<AppInfo> mapper = new SQLiteTemplate.RowMapper<AppInfo>() {
		@Override
		public AppInfo mapRow(String[] valuesName,
				HashMap<String, Integer> hashMap, int rowNum) {
			AppInfo ai=new AppInfo();
			ai.setId(Integer.valueOf(valuesName[hashMap.get("_id")]));
			ai.setAppName(valuesName[hashMap.get("pa_app_name")]);
			ai.setFileSize(Long.valueOf(valuesName[hashMap.get("pa_file_size")]));
			ai.setIconUrl(valuesName[hashMap.get("pa_icon_url")]);
			ai.setLocalImagePath(valuesName[hashMap.get("pa_local_icon_path")]);
			ai.setPackageName(valuesName[hashMap.get("pa_package_name")]);
			ai.setType(valuesName[hashMap.get("pa_type")]);
			ai.setVersionCode(Integer.valueOf(valuesName[hashMap.get("pa_version_code")]));
			ai.setVersionName(valuesName[hashMap.get("pa_version_name")]);
			ai.setNewVersionName(valuesName[hashMap.get("pa_new_version_name")]);
			// The stored value is only a file name, which is prefixed with the fixed apk
			// directory, e.g. "a.apk" becomes "/sdcard/MMAssistant/apk/a.apk".
			ai.setPath("/sdcard/MMAssistant/apk/" + valuesName[hashMap.get("pa_apk_path")]);
			ai.setDownloadUrl(valuesName[hashMap.get("pa_download_url")]);
			// Caid is read from pa_data_id, while dataId comes from pa_new_data_id.
			ai.setCaid(valuesName[hashMap.get("pa_data_id")]);
			ai.setDataId(valuesName[hashMap.get("pa_new_data_id")]);
			ai.setApkExist(Integer.valueOf(valuesName[hashMap.get("pa_apk_exist")]));
			ai.setDtimes(Long.parseLong(valuesName[hashMap.get("pa_dtimes")]));
			return ai;
		}
	};
}
