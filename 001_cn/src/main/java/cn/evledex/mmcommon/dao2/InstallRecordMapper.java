/*
 * Maps one install-record row into an InstallRecord, copying every column as a string with no
 * parsing; mapRow hands off to mapInstallRecord.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate.RowMapper;

import cn.evledex.mmcommon.model.InstallRecord;

import java.util.HashMap;

class InstallRecordMapper implements RowMapper<InstallRecord> {

	@Override
	public InstallRecord mapRow(String[] rowVaules,
			HashMap<String, Integer> columnMap, int count) {
		return mapInstallRecord(rowVaules, columnMap, count);
	}

	public InstallRecord mapInstallRecord(String[] rowVaules,
			HashMap<String, Integer> columnMap, int count) {
		// Nothing is caught, so the only failure here is a column missing from columnMap: its null
		// index unboxes into a NullPointerException. Column values themselves are copied through
		// unchanged.
		InstallRecord record = new InstallRecord();
		record.setColumn_id(rowVaules[columnMap
				.get("_id")]);
		record.setColumn_work_id(rowVaules[columnMap
				.get("i_work_id")]);
		record.setColumn_imei(rowVaules[columnMap
				.get("i_imei")]);
		record.setColumn_app_name(rowVaules[columnMap
				.get("i_app_name")]);
		record.setColumn_app_type(rowVaules[columnMap
				.get("i_app_type")]);
		// i_stall_time feeds setColumn_inst_time, and below i_package_name feeds
		// setColumn_page_name. These mirror the pairs InstallRecordDAO.insertRecord writes, so a
		// saved record reads back into the same fields.
		record.setColumn_inst_time(rowVaules[columnMap
				.get("i_stall_time")]);
		record.setColumn_mac(rowVaules[columnMap
				.get("i_mac")]);
		record.setColumn_page_name(rowVaules[columnMap
				.get("i_package_name")]);
		record.setColumn_phone_brand(rowVaules[columnMap
				.get("i_phone_brand")]);
		record.setColumn_phone_model(rowVaules[columnMap
				.get("i_phone_model")]);
		record.setColumn_phone_number(rowVaules[columnMap
				.get("i_phone_num")]);
		record.setColumn_serial(rowVaules[columnMap
				.get("i_serial")]);
		record.setColumn_upload(rowVaules[columnMap
				.get("i_upload")]);
		record.setColumn_mm_version(rowVaules[columnMap
				.get("i_mm_version")]);
		record.setColumn_app_version(rowVaules[columnMap
				.get("i_app_version")]);
		record.setColumn_resource_id(rowVaules[columnMap
				.get("i_resource_id")]);
		record.setColumn_area_code(rowVaules[columnMap
				.get("i_area_code")]);
		record.setColumn_username(rowVaules[columnMap
		               				.get("i_username")]);
		return record;
	}

}
