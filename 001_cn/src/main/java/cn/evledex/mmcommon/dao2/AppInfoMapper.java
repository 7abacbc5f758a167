/*
 * Turns one row of table_preload_app, given as string values plus a map from column name to index,
 * into an AppInfo. PreloadAppInfoDAO2 uses it for its queries, and mapRow only hands off to
 * mapAppInfo.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate.RowMapper;

import cn.evledex.mmcommon.storage.StoragePaths;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.HashMap;

class AppInfoMapper implements RowMapper<AppInfo> {
	
	@Override
	public AppInfo mapRow(String[] rowVaules,
			HashMap<String, Integer> columnMap, int count) {
		return mapAppInfo(rowVaules, columnMap, count);
	}
	/**
	 * Nothing here is caught. A column missing from columnMap gives a null index, and unboxing it
	 * throws NullPointerException. A non-numeric id, size, version code, apk-exist or dtimes value
	 * throws NumberFormatException out of mapRow.
	 */
	public AppInfo mapAppInfo(String[] rowValues,HashMap<String,Integer> columnMap,int count){
		AppInfo app = new AppInfo();
		app.setId(Integer.valueOf(rowValues[columnMap.get("_id")]));
		app.setAppName(rowValues[columnMap.get("pa_app_name")]);
		app.setFileSize(Long.valueOf(rowValues[columnMap.get("pa_file_size")]));
		app.setIconUrl(rowValues[columnMap.get("pa_icon_url")]);
		app.setLocalImagePath(rowValues[columnMap.get("pa_local_icon_path")]);
		app.setPackageName(rowValues[columnMap.get("pa_package_name")]);
		app.setType(rowValues[columnMap.get("pa_type")]);
		app.setVersionCode(Integer.valueOf(rowValues[columnMap.get("pa_version_code")]));
		app.setVersionName(rowValues[columnMap.get("pa_version_name")]);
		app.setNewVersionName(rowValues[columnMap.get("pa_new_version_name")]);
		// The stored apk path always gets StoragePaths.apkDir plus "/" in front, so "a.apk"
		// becomes apkDir + "/a.apk". DownloadRecordDetailMapper checks for the prefix first; this
		// mapper does not.
		app.setPath(StoragePaths.apkDir + "/"+rowValues[columnMap.get("pa_apk_path")]);
		app.setDownloadUrl(rowValues[columnMap.get("pa_download_url")]);
		app.setCaid(rowValues[columnMap.get("pa_data_id")]);
		app.setDataId(rowValues[columnMap.get("pa_new_data_id")]);
		app.setApkExist(Integer.valueOf(rowValues[columnMap.get("pa_apk_exist")]));
		app.setDtimes(Long.parseLong(rowValues[columnMap.get("pa_dtimes")]));
		return app;
	}
}
