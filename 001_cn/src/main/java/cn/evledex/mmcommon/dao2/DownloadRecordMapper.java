/*
 * Maps one table_download_record row into a DownloadRecord, with d_finish_time parsed by the DAO's
 * shared dateFormat.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;

import cn.evledex.mmcommon.model.DownloadRecord;

import java.util.HashMap;

class DownloadRecordMapper implements SQLiteTemplate.RowMapper<DownloadRecord> {

	@Override
	public DownloadRecord mapRow(String[] rowVaules,
			HashMap<String, Integer> columnMap, int count) {
		return mapRecord(rowVaules, columnMap, count);
	}


	public DownloadRecord mapRecord(String[] rowVaules, HashMap<String, Integer> columnMap, int count) {
		DownloadRecord downloadRecord = new DownloadRecord();
		// A bad value or missing column is printed and swallowed, and the record comes back with
		// only the fields set before the failure.
		try {
			downloadRecord.setId(Integer.valueOf(rowVaules[columnMap.get("_id")]));
			downloadRecord.setApkPath(rowVaules[columnMap.get("d_apk_path")]);
			downloadRecord.setFinishTime(DownloadRecordDAO2.dateFormat.parse(rowVaules[columnMap.get("d_finish_time")]));
			downloadRecord.setAppId(Integer.valueOf(rowVaules[columnMap.get("d_app_id")]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadRecord;
	}

}
