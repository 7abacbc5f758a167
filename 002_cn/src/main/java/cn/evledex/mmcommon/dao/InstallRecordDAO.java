/*
 * Persists install records in a local SQLite table, reached through a SQLiteTemplate that is given
 * a fixed file name and the key from Constants. Callers insert records, later set a row's upload
 * flag by its _id, rewrite the work id for rows matching a condition they supply, and read rows
 * back as InstallRecord objects through the shared static mapper. Writes are synchronized on the
 * DAO instance, so two threads sharing one instance cannot interleave them; queries are not
 * synchronized. delExpire removes rows whose upload flag is still '0' and whose install time falls
 * before the start of the current day.
 */
package cn.evledex.mmcommon.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.ContentValues;
import android.content.Context;

import cn.evledex.mmcommon.constant.Constants;
import cn.evledex.mmcommon.database.table.InstalledRecordTable;
import cn.evledex.mmcommon.model.InstallRecord;

import com.talrilio.util.log.DebugLog;

import java.util.HashMap;
import java.util.List;

public class InstallRecordDAO implements WXDAO {
	private static final String TAG = "InstallRecordDAO";
	/**
	 * Supplies the table name, the primary key and the default column list; both fields are set
	 * once, in the constructor.
	 */
	private InstalledRecordTable mTable = null;
	private SQLiteTemplate mSQLiteTemplate=null;

	public InstallRecordDAO(Context context) {
		mTable=new InstalledRecordTable();
		// Every instance builds its own template, but each passes the same file name and key.
		mSQLiteTemplate=new SQLiteTemplate(context, "MMAssistant.db", mTable,Constants.DB_KEY);
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' literal, e.g. O'Neil becomes
	 * O''Neil; null passes through, and concatenation then writes the text 'null'.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	@Override
	public void insert(String[] strColumnsData) {
		// The data must follow the order of the column list from getColumns(false).
		insert(mTable.getColumns(false),strColumnsData);
	}
	@Override
	public synchronized void insert(String[] strColumnsName,
			String[] strColumnsData) {
		ContentValues cv = new ContentValues();
		// The loop is bounded by the names array: a shorter data array throws
		// ArrayIndexOutOfBoundsException, and extra data values are ignored.
		for(int i=0;i<strColumnsName.length;i++){
			cv.put(strColumnsName[i], strColumnsData[i]);
		}
		mSQLiteTemplate.insert(cv);
	}

	public synchronized void insert(InstallRecord info)
	{
		// info must be non-null, because its toString is called for the log before any field is
		// read.
		DebugLog.d(TAG, "add install record, info = "+info.toString(), true);
		// These column names must match the ones the mapper reads; several differ from the getter
		// names (page_name goes to i_package_name, inst_time to i_stall_time, phone_number to
		// i_phone_num), and _id is not put.
		ContentValues values = new ContentValues();
		values.put("i_work_id", info.getColumn_work_id());
		values.put("i_imei", info.getColumn_imei());
		values.put("i_mac", info.getColumn_mac());
		values.put("i_app_name", info.getColumn_app_name());
		values.put("i_package_name", info.getColumn_page_name());
		values.put("i_stall_time", info.getColumn_inst_time());
		values.put("i_serial", info.getColumn_serial());
		values.put("i_app_type", info.getColumn_app_type());
		values.put("i_phone_brand", info.getColumn_phone_brand());
		values.put("i_phone_model", info.getColumn_phone_model());
		values.put("i_phone_num", info.getColumn_phone_number());
		values.put("i_upload", info.getColumn_upload());
		values.put("i_app_version", info.getColumn_app_version());
		values.put("i_mm_version", info.getColumn_mm_version());
		values.put("i_resource_id", info.getColumn_resource_id());
		values.put("i_area_code", info.getColumn_area_code());
		values.put("i_username", info.getColumn_username());
		mSQLiteTemplate.insert(values);
	}
	/**
	 * 
	 * @param workid 工作号
	 * @param where 被修改数据的查询条件
	 */
	public synchronized void updateWorkId(String workid, String where) {
		// Only workid is escaped; where goes in verbatim, so the caller passes a complete quoted
		// condition, e.g. "_id='5'" gives UPDATE <table> SET i_work_id='W1' WHERE _id='5'.
		String sql = "UPDATE " + mTable.tableName
				+ " SET " + "i_work_id" +"='"+escapeSql(workid)+"'"
				+ " WHERE " + where;
		System.out.println(sql);
		mSQLiteTemplate.excuteUpdate(sql);
	}
	/**
	 * 清理过期数据（主要用来清理没上传成功的数据）
	 */
	public synchronized void delExpire() throws SQLite3.Exception{
		// SQLite's datetime('now','start of day') yields today's midnight in UTC as 'YYYY-MM-DD
		// 00:00:00', and the comparison is textual, so it only follows calendar order when
		// i_stall_time is stored in that same format.
		String sql = "DELETE FROM " + mTable.tableName
				+ " where "+"i_upload"+"='0' and "+"i_stall_time"+
				"< "+"datetime(" +
				"'now'," +
				"'start of day')";
		System.out.println(sql);
		mSQLiteTemplate.excute(sql);
	}
	/**
	 * 修改上传标志
	 * @param key id的值
	 */
	public synchronized void update(String key,String upload) {
		// Both values are quoted, so _id is compared with a string literal; e.g. update("7","1")
		// sets i_upload='1' on the row whose _id is '7'.
		String sql="update "+mTable.tableName+" set "+"i_upload"+"='"+escapeSql(upload)+"'"+" where "+"_id"+"='"+escapeSql(key)+"'";
		mSQLiteTemplate.excuteUpdate(sql);
	}
	@Override
	public synchronized void deleteById(String id) throws SQLite3.Exception {
		// Uses the primary key that the table declares rather than a fixed column name.
		mSQLiteTemplate.deleteByKey(mTable.tableName, mTable.primaryKey, id);
	}
	@Override
	public synchronized void delete(String key, String value) throws SQLite3.Exception{
		mSQLiteTemplate.deleteByKey(mTable.tableName, key, value);
	}
	@Override
	public List<InstallRecord> query() throws SQLite3.Exception {
		return query(null, null);
	}
	@Override
	public List<InstallRecord> query(String key, String value)
			throws SQLite3.Exception {
		// A null key and value, as passed by query(), return every row.
		return mSQLiteTemplate.query(mTable.tableName, key, value, mapper);
	}
	public List<InstallRecord> query(String where)
			throws SQLite3.Exception {
		// where is handed over raw, in the same form as for updateWorkId.
		return mSQLiteTemplate.query(mTable.tableName, where, mapper);
	}
	/**
	 * Each column's index is looked up by name in hashMap; if a column is absent, get returns null
	 * and unboxing it throws NullPointerException.
	 */
	public static SQLiteTemplate.RowMapper<InstallRecord> mapper = new SQLiteTemplate.RowMapper<InstallRecord>() {
		@Override
		public InstallRecord mapRow(String[] valuesName,
				HashMap<String, Integer> hashMap, int rowNum) {
			InstallRecord info = new InstallRecord();
			info.setColumn_id(valuesName[hashMap.get("_id")]);
			info.setColumn_work_id(valuesName[hashMap.get("i_work_id")]);
			info.setColumn_imei(valuesName[hashMap.get("i_imei")]);
			info.setColumn_app_name(valuesName[hashMap.get("i_app_name")]);
			info.setColumn_app_type(valuesName[hashMap.get("i_app_type")]);
			info.setColumn_inst_time(valuesName[hashMap.get("i_stall_time")]);
			info.setColumn_mac(valuesName[hashMap.get("i_mac")]);
			info.setColumn_page_name(valuesName[hashMap.get("i_package_name")]);
			info.setColumn_phone_brand(valuesName[hashMap.get("i_phone_brand")]);
			info.setColumn_phone_model(valuesName[hashMap.get("i_phone_model")]);
			info.setColumn_phone_number(valuesName[hashMap.get("i_phone_num")]);
			info.setColumn_serial(valuesName[hashMap.get("i_serial")]);
			info.setColumn_upload(valuesName[hashMap.get("i_upload")]);
			info.setColumn_mm_version(valuesName[hashMap.get("i_mm_version")]);
			info.setColumn_app_version(valuesName[hashMap.get("i_app_version")]);
			info.setColumn_resource_id(valuesName[hashMap.get("i_resource_id")]);
			info.setColumn_area_code(valuesName[hashMap.get("i_area_code")]);
			info.setColumn_username(valuesName[hashMap.get("i_username")]);
			return info;
		}
	};
}
