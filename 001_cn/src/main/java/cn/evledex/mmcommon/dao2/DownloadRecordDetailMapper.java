/*
 * Maps one row of the table_download_record and table_preload_app join into a DownloadRecord with
 * a nested AppInfo; mapRow only hands off to mapDetailRecord.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;

import cn.evledex.mmcommon.storage.StoragePaths;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadRecord;

import java.util.HashMap;

class DownloadRecordDetailMapper implements SQLiteTemplate.RowMapper<DownloadRecord> {

	@Override
	public DownloadRecord mapRow(String[] rowVaules, HashMap<String, Integer> columnMap, int count) {
		return mapDetailRecord(rowVaules, columnMap, count);
	}
	
	public DownloadRecord mapDetailRecord(String[] rowVaules, HashMap<String, Integer> columnMap, int count){
		DownloadRecord downloadRecord = new DownloadRecord();
		AppInfo app = new AppInfo();
		// Any failure, such as a missing column, a non-numeric id or size, or an unparsable finish
		// time, is printed and swallowed. The record keeps the fields set so far, and because
		// setAppInfo comes last it gets no AppInfo.
		try {
			
			downloadRecord.setId(Integer.valueOf(rowVaules[columnMap.get("_id")]));
			downloadRecord.setApkPath(rowVaules[columnMap.get("d_apk_path")]);
			downloadRecord.setFinishTime(DownloadRecordDAO2.dateFormat.parse(rowVaules[columnMap.get("d_finish_time")]));
			downloadRecord.setAppId(Integer.valueOf(rowVaules[columnMap.get("d_app_id")]));
			app.setId(Integer.valueOf(rowVaules[columnMap.get("_id")]));
			app.setIconUrl(rowVaules[columnMap.get("pa_icon_url")]);
			app.setAppName(rowVaules[columnMap.get("pa_app_name")]);
			app.setFileSize(Long.valueOf(rowVaules[columnMap.get("pa_file_size")]));
			app.setVersionName(rowVaules[columnMap.get("pa_version_name")]);
			app.setLocalImagePath(rowVaules[columnMap.get("pa_local_icon_path")]);
			app.setPackageName(rowVaules[columnMap.get("pa_package_name")]);

			String path = rowVaules[columnMap.get("d_apk_path")];
			// The app path gets StoragePaths.apkDir plus "/" only when it lacks that prefix. With
			// apkDir D, "a.apk" becomes "D/a.apk" and "D/a.apk" stays as it is. The record's own
			// apkPath keeps the raw column value.
			if(!path.startsWith(StoragePaths.apkDir + "/")){
				path = StoragePaths.apkDir + "/" + path;
			}
			app.setPath(path);
			
			app.setDownloadUrl(rowVaules[columnMap.get("pa_download_url")]);
			app.setCaid(rowVaules[columnMap.get("pa_data_id")]);
			app.setDataId(rowVaules[columnMap.get("pa_new_data_id")]);
			downloadRecord.setAppInfo(app);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadRecord;
	}
	
}
