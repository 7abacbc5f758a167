/*
 * Logs downloaded files in a table where location_path acts as the identity. insertIfNotExist adds
 * a row only when no row has that path, deleteLogByPath removes rows by path, and
 * updateAppByPackage rewrites version and size by package name. Finish times are written and
 * parsed with one shared date pattern. The mapper wraps each row's AppInfo in a DownloadInfo. The
 * non-query methods print and swallow template errors.
 */
package cn.evledex.mmassistantpicker.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;

import cn.evledex.mmassistantpicker.bean.DownloadInfo;
import cn.evledex.mmassistantpicker.table.DownloadLogTable;
import cn.evledex.mmcommon.model.AppInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DownloadLogDAO extends BaseDAO implements WXDAO {

	/**
	 * The same pattern formats finish_time on insert and parses it in the mapper, so both sides
	 * stay in step.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static SQLiteTemplate.RowMapper<DownloadInfo> mapper = new SQLiteTemplate.RowMapper<DownloadInfo>() {

		@Override
		public DownloadInfo mapRow(String[] values, HashMap<String, Integer> mapColumns,
				int rowNum) {
			DownloadInfo info = new DownloadInfo();

			try {
				AppInfo log = new AppInfo();
				
				log.id = Integer.valueOf(values[mapColumns.get("_id")]);
				log.appName = values[mapColumns.get("name")];
				log.path = values[mapColumns.get("location_path")];
				log.downloadUrl = values[mapColumns.get("download_url")];
				log.fileSize = Long.parseLong(values[mapColumns.get("size")]);
				log.finishTime = mDateFormat.parse(values[mapColumns.get("finish_time")]);
				log.packageName = values[mapColumns.get("package_name")];
				log.isDownloadLog = true;
				log.versionName = values[mapColumns.get("version_name")];
				log.caid = values[mapColumns.get("data_id")];
				
				// appInfo is assigned only after every field has parsed, so any failure above
				// returns a DownloadInfo without this AppInfo.
				info.appInfo = log;
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return info;
		}
	};

	public DownloadLogDAO(Context context) {
		super(context, new DownloadLogTable());
	}

	public void deleteLogByPath(String path)
	{
		try {
			delete("location_path", path);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
	}
	
	public void insertIfNotExist(AppInfo log)
	{
		try {
			// The duplicate check is by path alone, so a log with the same path but another URL is
			// not stored.
			List<DownloadInfo> result = query("location_path", log.getPath());
			if(result.size() <= 0)
			{
				// Values are matched by position to the table's column list, so this order must
				// follow it.
				insert(new String[]{
						log.getAppName(), 
						log.getPath(), 
						log.getDownloadUrl(), 
						String.valueOf(log.getFileSize()), 
						mDateFormat.format(new Date()),
						log.packageName,
						log.getVersionName(),
                        log.caid
				});
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public List<DownloadInfo> query() throws SQLite3.Exception {
		return query(null, null);
	}

	@Override
	public List<DownloadInfo> query(String key, String value) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, key, value, mapper);
	}

	public void updateAppByPackage(AppInfo appInfo) 
	{
		try
		{
			mSQLiteTemplate.excute(genUpdateSql(appInfo));
		}
		catch(SQLite3.Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据包名更新
	 */
	private String genUpdateSql(Object... args)
	{
		AppInfo appInfo = (AppInfo) args[0];
		
		StringBuffer sqlBf = new StringBuffer();
		if(appInfo!=null)
		{			
			// Uses the literal table name t_download_log and double-quoted values with embedded
			// quotes doubled, so version 1"a becomes "1""a". A null appInfo yields an empty
			// string.
			sqlBf.append("UPDATE ").append("t_download_log").append(" SET ");
			sqlBf.append("version_name").append("=").append("\""+String.valueOf(appInfo.getVersionName()).replace("\"", "\"\"")+"\"");
			sqlBf.append(",");
			sqlBf.append("size").append("=").append(String.valueOf(appInfo.getFileSize()));
			sqlBf.append(" WHERE ");
			sqlBf.append("package_name").append("=").append("=").append("\""+String.valueOf(appInfo.getPackageName()).replace("\"", "\"\"")+"\"");
		}
		
		return sqlBf.toString();
	}
}
