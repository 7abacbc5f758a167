/*
 * Reads and writes table_download_record, and through updateApkPathAndExist it also sets the
 * pa_apk_exist flag of table_preload_app; the two tables are joined on td.d_app_id = tp._id. Reads
 * of the plain table map rows with recordMapper, while the join queries use detailRecordMapper so
 * that each record also carries its AppInfo. SQL is built as text: string values go through
 * escapeSql and numbers are appended directly. The find methods and queryByColumn return an empty
 * list when the template throws SQLite3.Exception.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;
import android.util.Log;

import cn.evledex.mmcommon.database.table.DownloadRecordTable;
import cn.evledex.mmcommon.model.DownloadRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Download records are the rows of DownloadRecordTable. The find methods also join each record to
 * table_preload_app and map the result with detailRecordMapper.
 */
public class DownloadRecordDAO2 extends BaseDao implements WXDAO {

	public DownloadRecordDAO2(Context context) {
		super(context,new DownloadRecordTable());
	}

	public static SQLiteTemplate.RowMapper<DownloadRecord> recordMapper = new DownloadRecordMapper();
	public static SQLiteTemplate.RowMapper<DownloadRecord> detailRecordMapper = new DownloadRecordDetailMapper();
	/**
	 * insertIfNotExist formats d_finish_time with this, and both record mappers parse it back with
	 * it, so all three depend on this one pattern.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public List<DownloadRecord> query() {
		return query(null, null);
	}

	@Override
	public List<DownloadRecord> query(String where, String orderBy) {
		return template.query(table.tableName, where, orderBy, recordMapper);
	}
	
	/**
	 * 根据apkExist查询（连接下载记录表与预装应用表）
	 */
	public List<DownloadRecord> findByExistStatus(Integer...apkExists){
		StringBuffer builder = new StringBuffer();
		builder.append("SELECT * FROM ").append("table_download_record as td");
		builder.append(", table_preload_app as tp ");
		builder.append("WHERE td.d_app_id=");
		builder.append("tp._id");
		if(apkExists.length>0){
			builder.append(" AND (");
		}
		for (Integer apkExist : apkExists) {
			builder.append("tp.pa_apk_exist");
			builder.append(" = "+apkExist);
			builder.append(" OR ");
		}
		// The loop leaves a trailing OR, and lastIndexOf finds that last one and swaps it for the
		// closing parenthesis, so {0, 1} ends as (tp.pa_apk_exist = 0 OR tp.pa_apk_exist = 1 ).
		// With no arguments only the join condition remains, and every joined record is returned.
		if(apkExists.length>0){
			int start = builder.toString().lastIndexOf("OR");
			builder = builder.replace(start, start+"OR".length(), " ) ");
		}
		
		List<DownloadRecord> records;
		try {
			records = template.querySql(builder.toString(), detailRecordMapper);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			records = new ArrayList<DownloadRecord>();
		}
		
		return records;
	}
	
	public List<DownloadRecord> findByAppIdAndExist(int appId,int apkExist) {
		
		// For example, appId 7 and apkExist 0 give "... WHERE td.d_app_id=tp._id AND
		// tp.pa_apk_exist = 0 AND td.d_app_id=7".
		StringBuffer builder = new StringBuffer();
		builder.append("SELECT * FROM ").append("table_download_record as td");
		builder.append(", table_preload_app as tp ");
		builder.append("WHERE td.d_app_id=");
		builder.append("tp._id AND ");
		builder.append("tp.pa_apk_exist");
		builder.append(" = "+apkExist+" AND ");
		builder.append("td.d_app_id=");
		builder.append(appId);
		
		List<DownloadRecord> records;
		try {
			records = template.querySql(builder.toString(), detailRecordMapper);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			records = new ArrayList<DownloadRecord>();
		}
		return records;
	}
	
	/**
	 * id is the app's _id. It selects the preload app row whose flag is set first, and then every
	 * download record whose d_app_id equals it.
	 */
	public void updateApkPathAndExist(int id,int apkExist,String apkPath){
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE table_preload_app SET ");
		sb.append("pa_apk_exist");
		sb.append(" = "+apkExist);
		sb.append(" where ");
		sb.append("_id");
		sb.append(" = "+id);
		
		StringBuffer sb2 = new StringBuffer();
		sb2.append("UPDATE table_download_record SET ");
		sb2.append("d_apk_path");
		sb2.append(" = '"+escapeSql(apkPath)+"'");
		sb2.append(" where ");
		sb2.append("d_app_id");
		sb2.append(" = "+id);
		
		template.excuteUpdate(sb.toString());
		template.excuteUpdate(sb2.toString());
	}
	
	public void updateApkPath(int appId,String apkPath){
		StringBuffer sb2 = new StringBuffer();
		sb2.append("UPDATE table_download_record SET ");
		sb2.append("d_apk_path");
		sb2.append(" = '"+escapeSql(apkPath)+"'");
		sb2.append(" where ");
		sb2.append("d_app_id");
		sb2.append(" = "+appId);
		
		template.excuteUpdate(sb2.toString());
	}
	
	public void insertIfNotExist(String apkPath,int appId){
		
		// A record only counts as existing when its app has pa_apk_exist 0. A record whose app has
		// any other flag value, or has no matching preload app row, does not stop the insert.
		List<DownloadRecord> existRecords = findByAppIdAndExist(appId,0);
		if(existRecords.size()<=0){
			StringBuffer sb = new StringBuffer();
			sb.append("INSERT INTO ").append(getTable().tableName).append("(");
			sb.append("d_apk_path").append(",");
			sb.append("d_finish_time").append(",");
			sb.append("d_app_id").append(")");
			sb.append(" VALUES('");
			sb.append(escapeSql(apkPath)).append("'").append(",'");
			sb.append(dateFormat.format(new Date())).append("',");
			sb.append(appId);
			sb.append(");");
			Log.d("DownloaRecord", "insertNotExist="+sb.toString());
			this.getTemplate().excuteUpdate(sb.toString());
		}
	}
	
	
	public List<DownloadRecord> queryByColumn(String column,int value){
		// column is inserted as-is and value as a decimal, so ("d_app_id", 5) gives "SELECT * FROM
		// table_download_record WHERE d_app_id=5". There is no join, so recordMapper is enough.
		String sql = String.format("SELECT * FROM table_download_record WHERE %s=%d", column,value);
		List<DownloadRecord> records;
		try {
			records = template.querySql(sql, recordMapper);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			records = new ArrayList<DownloadRecord>();
		}
		return records;
	}
	
	public void deleteByPathAndAppId(String path,int id){
		// Only rows that match both the exact stored path and the app id are removed.
		String sql = "DELETE FROM table_download_record WHERE d_apk_path = '"+escapeSql(path)+"' AND d_app_id="+id;
		template.excuteUpdate(sql);
	}
}
