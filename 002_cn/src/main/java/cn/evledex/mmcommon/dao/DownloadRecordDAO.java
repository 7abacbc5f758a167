/*
 * Tracks finished APK downloads in table_download_record and joins them with table_preload_app,
 * whose pa_apk_exist column holds the status that callers filter on. Inserts and updates build
 * literal SQL and run it through excuteUpdate. Reads go through querySql with one of two mappers:
 * mapper for the record table alone, and mapper2Table for joined rows, which also fills an
 * AppInfo. The read methods print a failed query and return an empty list instead of throwing.
 */
package cn.evledex.mmcommon.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;
import android.util.Log;

import cn.evledex.mmcommon.database.table.DownloadRecordTable;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DownloadRecordDAO extends BaseDAO implements WXDAO
{
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public DownloadRecordDAO(Context context) {
		super(context, new DownloadRecordTable());
	}

	/**
	 * Inserts a record only when query(appInfoId, 0) finds no joined row for that app whose
	 * pa_apk_exist is 0.
	 */
	public void insertNotExist(String apkPath, int appInfoId) {
		List<DownloadRecord> records = query(appInfoId, 0);
		if (records.size() <= 0) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("INSERT INTO ").append(getTable().tableName);
			// the values go to apk path, finish time and app id; _id is left to SQLite. The path is
			// double-quoted, with inner double quotes doubled.
			sBuffer.append("(d_apk_path, d_finish_time, d_app_id) VALUES(\"");
			sBuffer.append(String.valueOf(apkPath).replace("\"", "\"\"")).append("\",'");
			// The finish time is the current time in mDateFormat's pattern, which both mappers
			// parse back.
			sBuffer.append(mDateFormat.format(new Date())).append("',");
			sBuffer.append(appInfoId);
			sBuffer.append(");");
			getSQLiteTemplate().excuteUpdate(sBuffer.toString());
		}
	}

	@Override
	public List<DownloadRecord> query() throws SQLite3.Exception {
		return query(null, null);
	}

	@Override
	public List<DownloadRecord> query(String key, String value) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, key, value, mapper);
	}

	public List<DownloadRecord> query(String key, int status) {
		// key is put in as a column name and status as a number, giving for example SELECT * FROM
		// table_download_record WHERE d_app_id=7.
		String sql = java.lang.String.format("SELECT * FROM table_download_record WHERE %s=%d", key, status);
		List<DownloadRecord> lst = null;
		try {
			lst = mSQLiteTemplate.querySql(sql, mapper);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			lst = new ArrayList<DownloadRecord>();
		}
		return lst;
	}

	public List<DownloadRecord> query(int appId, int status) {
		StringBuffer sBuffer = new StringBuffer();
		// Joins each record with its preload app on td.d_app_id = tp._id, then keeps only the rows
		// with the given pa_apk_exist and app id.
		sBuffer.append("SELECT * FROM ").append("table_download_record as td, table_preload_app as tp ");
		sBuffer.append("WHERE td.").append("d_app_id").append("=");
		sBuffer.append("tp.").append("_id").append(" AND ");
		sBuffer.append("tp.").append("pa_apk_exist");
		sBuffer.append(" = ").append(status).append(" AND ");
		sBuffer.append("td.").append("d_app_id").append("=");
		sBuffer.append(appId);

		List<DownloadRecord> lst = null;
		try {
			lst = mSQLiteTemplate.querySql(sBuffer.toString(), mapper2Table);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			lst = new ArrayList<DownloadRecord>();
		}

		return lst;
	}

	/**
	 * 联表
	 * @param states
	 * @return
	 */
	public List<DownloadRecord> joinQuery(Integer... states) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("SELECT * FROM ").append("table_download_record as td, table_preload_app as tp ");
		sBuffer.append("WHERE td.").append("d_app_id").append("=");
		sBuffer.append("tp.").append("_id");
		// With no states there is no extra filter, and every joined row is returned.
		if (states.length > 0) {
			sBuffer.append(" AND (");
		}
		for (Integer status : states) 
		{
			sBuffer.append("tp.").append("pa_apk_exist");
			sBuffer.append(" = ").append(status);
			sBuffer.append(" OR ");
		}
		if (states.length > 0) {
			// replace the trailing OR with the closing bracket
			String strBuffer = sBuffer.toString();
			// For states 0 and 1 the loop leaves tp.pa_apk_exist = 0 OR tp.pa_apk_exist = 1 OR;
			// replacing the last OR gives AND (tp.pa_apk_exist = 0 OR tp.pa_apk_exist = 1 ).
			int index = strBuffer.lastIndexOf("OR");
			sBuffer = sBuffer.replace(index, index + "OR".length(), " ) ");
		}

		List<DownloadRecord> lst = null;
		try {
			lst = mSQLiteTemplate.querySql(sBuffer.toString(), mapper2Table);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			lst = new ArrayList<DownloadRecord>();
		}

		return lst;
	}

	/**
	 * Sets the app's pa_apk_exist and the record's d_apk_path in two statements run one after the
	 * other, both keyed on appId.
	 */
	public void update(int appId, int status, String apkPath) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("UPDATE table_preload_app SET ").append("pa_apk_exist");
		sBuffer.append(" = ").append(status);
		sBuffer.append(" where ").append("_id");
		sBuffer.append(" = ").append(appId);

		StringBuffer sBuffer2 = new StringBuffer();
		sBuffer2.append("UPDATE table_download_record SET ").append("d_apk_path");
		sBuffer2.append(" = '").append(String.valueOf(apkPath).replace("'", "''")).append("'");
		sBuffer2.append(" where ").append("d_app_id");
		sBuffer2.append(" = ").append(appId);

		mSQLiteTemplate.excuteUpdate(sBuffer.toString());
		mSQLiteTemplate.excuteUpdate(sBuffer2.toString());
	}

	/**
	 * Removes every record whose stored path equals filePath exactly.
	 */
	public void delete(String filePath) {
		String sql = "DELETE FROM table_download_record WHERE d_apk_path = '" + String.valueOf(filePath).replace("'", "''") + "'";
		mSQLiteTemplate.excuteUpdate(sql);
	}

	/**
	 * Selects the joined rows with the given status and deletes the records whose d_app_id is
	 * among the ids read from them. It then runs the same select again and logs the app name of
	 * each row that still matches.
	 */
	public void delete(int status) {
		StringBuffer sBuffer = new StringBuffer();
		StringBuffer sBuffer2 = new StringBuffer();
		sBuffer2.append("SELECT * FROM ").append("table_download_record as td, table_preload_app as tp ");
		sBuffer2.append("WHERE td.").append("d_app_id").append("=");
		sBuffer2.append("tp.").append("_id").append(" AND ");
		sBuffer2.append("tp.").append("pa_apk_exist");
		sBuffer2.append(" = ").append(status);

		try {
			List<DownloadRecord> lst = mSQLiteTemplate.querySql(sBuffer2.toString(), mapper2Table);
			sBuffer.append("DELETE FROM table_download_record WHERE ").append("d_app_id").append(" IN (");
			for (DownloadRecord record : lst) {
				sBuffer.append(record.getId()).append(",");
			}
			if (!lst.isEmpty()) {
				// Drops the comma after the last id, so ids 3 and 5 give DELETE FROM
				// table_download_record WHERE d_app_id IN (3,5).
				sBuffer.deleteCharAt(sBuffer.toString().length() - 1);
			}
			sBuffer.append(")");
		} catch (SQLite3.Exception e1) {
			e1.printStackTrace();
		}
		
		Log.i("DownloadRecorder", "@@sql=" + sBuffer.toString());
		
		mSQLiteTemplate.excuteUpdate(sBuffer.toString());

		try {
			List<DownloadRecord> lst = mSQLiteTemplate.querySql(sBuffer2.toString(), mapper2Table);
			for (DownloadRecord record : lst) {
				// record.getAppInfo is filled only by mapper2Table, which this select uses.
				AppInfo appInfo = record.getAppInfo();
				Log.i("DownloadRecorder","@@sql2====" + appInfo.appName);
			}
		} catch (SQLite3.Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public static SQLiteTemplate.RowMapper<DownloadRecord> mapper = new SQLiteTemplate.RowMapper<DownloadRecord>(){

		@Override
		public DownloadRecord mapRow(String[] rows, HashMap<String, Integer> columns, int rowNum) {
			DownloadRecord record = new DownloadRecord();
			// Fields are set in order, so a failed parse, such as a finish time not in
			// mDateFormat's pattern, leaves the later fields unset; the error is printed and the
			// record is still returned.
			try {
				record.setId(Integer.valueOf(rows[columns.get("_id")]));
				record.setFinishTime(mDateFormat.parse(rows[columns.get("d_finish_time")]));
				record.setAppId(Integer.valueOf(rows[columns.get("d_app_id")]));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return record;
		}
	};
	
	public static SQLiteTemplate.RowMapper<DownloadRecord> mapper2Table= new SQLiteTemplate.RowMapper<DownloadRecord>(){

		@Override 
		public DownloadRecord mapRow(String[] rows, HashMap<String, Integer> columns, int rowNum) {
			DownloadRecord record = new DownloadRecord();
			AppInfo appInfo = new AppInfo();
			try {
				// The record id and the AppInfo id are both read from the same _id column of the
				// joined row, while d_apk_path supplies the AppInfo path.
				record.setId(Integer.valueOf(rows[columns.get("_id")]));
				record.setFinishTime(mDateFormat.parse(rows[columns.get("d_finish_time")]));
				record.setAppId(Integer.valueOf(rows[columns.get("d_app_id")]));
				
				appInfo.setId(Integer.valueOf(rows[columns.get("_id")]));
	            appInfo.setIconUrl(rows[columns.get("pa_icon_url")]);
	            appInfo.setAppName(rows[columns.get("pa_app_name")]);
	            appInfo.setFileSize(Long.valueOf(rows[columns.get("pa_file_size")]));
	            appInfo.setVersionName(rows[columns.get("pa_version_name")]);
	            appInfo.setLocalImagePath(rows[columns.get("pa_local_icon_path")]);
	            appInfo.setPackageName(rows[columns.get("pa_package_name")]);
	            appInfo.setPath(rows[columns.get("d_apk_path")]);
	            appInfo.setDownloadUrl(rows[columns.get("pa_download_url")]);
	            appInfo.setCaid(rows[columns.get("pa_data_id")]);
	            appInfo.setDataId(rows[columns.get("pa_new_data_id")]);
	            record.setAppInfo(appInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return record;
		}
	};
}
