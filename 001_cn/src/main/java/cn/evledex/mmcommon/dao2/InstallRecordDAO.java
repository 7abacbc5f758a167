/*
 * Stores install records. insertRecord and insert write rows through ContentValues, updateWorkId
 * and updateUpload run hand-built UPDATE text, and the query and delete methods go through the
 * template and InstallRecordMapper. Every method that writes holds this instance's lock, which
 * only orders calls made through the same DAO object; the read methods take no lock.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;
import SQLite3.SQLiteTemplate.RowMapper;
import SQLite3.WXDAO;

import android.content.ContentValues;
import android.content.Context;

import cn.evledex.mmcommon.storage.StoragePaths;
import cn.evledex.mmcommon.database.table.InstalledRecordTable;
import cn.evledex.mmcommon.model.InstallRecord;

import com.talrilio.util.log.Logger;

import java.util.List;

/**
 * This DAO does not extend BaseDao. It opens its own SQLiteTemplate on "MMAssistant.db" with the
 * password from StoragePaths, at the database version BaseDao uses (the version belongs to the
 * whole file).
 */
public class InstallRecordDAO implements WXDAO {

	private InstalledRecordTable table = new InstalledRecordTable();

	private SQLiteTemplate template;

	public InstallRecordDAO(Context context) {
		this.template = new SQLiteTemplate(context, "MMAssistant.db",
				table,StoragePaths.dbPassword, 23);
	}

	public static RowMapper<InstallRecord> installRecordMapper = new InstallRecordMapper();

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	public List<InstallRecord> queryWhere(String where) {
		return template.query(table.tableName, where, installRecordMapper);
	}

	public synchronized void insertRecord(InstallRecord installRecord) {

		Logger.log("InstallRecordDAO",
				"add install record, info = " + installRecord.toString(), true);

		// Getter and column names differ in places: i_stall_time takes getColumn_inst_time and
		// i_package_name takes getColumn_page_name. InstallRecordMapper reads back the same pairs.
		ContentValues contentValues = new ContentValues();
		contentValues.put("i_work_id",
				installRecord.getColumn_work_id());
		contentValues.put("i_imei",
				installRecord.getColumn_imei());
		contentValues.put("i_mac",
				installRecord.getColumn_mac());
		contentValues.put("i_app_name",
				installRecord.getColumn_app_name());
		contentValues.put("i_package_name",
				installRecord.getColumn_page_name());
		contentValues.put("i_stall_time",
				installRecord.getColumn_inst_time());
		contentValues.put("i_serial",
				installRecord.getColumn_serial());
		contentValues.put("i_app_type",
				installRecord.getColumn_app_type());
		contentValues.put("i_phone_brand",
				installRecord.getColumn_phone_brand());
		contentValues.put("i_phone_model",
				installRecord.getColumn_phone_model());
		contentValues.put("i_phone_num",
				installRecord.getColumn_phone_number());
		contentValues.put("i_upload",
				installRecord.getColumn_upload());
		contentValues.put("i_app_version",
				installRecord.getColumn_app_version());
		contentValues.put("i_mm_version",
				installRecord.getColumn_mm_version());
		contentValues.put("i_resource_id",
				installRecord.getColumn_resource_id());
		contentValues.put("i_area_code",
				installRecord.getColumn_area_code());
		contentValues.put("i_username",
				installRecord.getColumn_username());

		template.insert(contentValues);
	}

	/**
	 * The second argument is appended as the whole WHERE condition, not as a value. For example,
	 * natida "W1" with path "_id=3" gives "UPDATE <table> SET i_work_id='W1' WHERE _id=3".
	 */
	public synchronized void updateWorkId(String natida, String path) {
		String sql = "UPDATE " + table.tableName + " SET "
				+ "i_work_id='" + escapeSql(natida) + "' WHERE "
				+ path;
		System.out.println(sql);
		template.excuteUpdate(sql);
	}

	/**
	 * Both values are quoted, so _id is matched against text; for example, id "3" gives "where
	 * _id='3'".
	 */
	public synchronized void updateUpload(String id, String upload) {
		String sql = "update " + table.tableName + " set "
				+ "i_upload='" + escapeSql(upload) + "' where "
				+ "_id='" + escapeSql(id) + "'";

		template.excuteUpdate(sql);
	}

	@Override
	public synchronized void delete(String whereColunm, String whereArg) {
		template.deleteByKey(table.tableName, whereColunm, whereArg);

	}

	@Override
	public synchronized void deleteById(String id) {
		template.deleteByKey(table.tableName, table.primaryKey, id);
	}

	@Override
	public void insert(String[] primaryKeys) {
		// Treats the array as values for table.getColumns(false), paired by position, and takes
		// the lock through the overload it calls.
		insert(table.getColumns(false), primaryKeys);
	}

	@Override
	public synchronized void insert(String[] columns, String[] values) {
		ContentValues contentValues = new ContentValues();
		// Pairs entries by index up to columns.length. values must be at least as long or the loop
		// throws ArrayIndexOutOfBoundsException, and any extra values are ignored.
		for (int i = 0; i < columns.length; i++) {
			contentValues.put(columns[i], values[i]);
		}
		template.insert(contentValues);
	}

	@Override
	public List<InstallRecord> query() {
		return query(null, null);
	}

	@Override
	public List<InstallRecord> query(String where, String orderBy) {
		return template.query(table.tableName, where, orderBy,
				installRecordMapper);
	}

}
