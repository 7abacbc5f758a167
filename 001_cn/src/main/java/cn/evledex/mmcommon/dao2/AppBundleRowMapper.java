/*
 * Turns one result row, given as strings plus a column-name-to-index map, into an AppBundle.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;

import cn.evledex.mmcommon.model.AppBundle;

import java.util.HashMap;

class AppBundleRowMapper implements SQLiteTemplate.RowMapper<AppBundle> {
	public AppBundle toAppBundle(String[] resultSet, HashMap<String, Integer> columnNameMap, int position) {
		AppBundle appBundle = new AppBundle();
		// Only _id is parsed to an int: a null or non-numeric value throws NumberFormatException,
		// and a column missing from the map throws NullPointerException. Neither is caught here.
		appBundle.setId(Integer.parseInt(
				resultSet[columnNameMap.get("_id").intValue()]));
		appBundle.setBundleId(resultSet[columnNameMap.get("ab_bundle_id").intValue()]);
		appBundle.setParentId(resultSet[columnNameMap.get("ab_parent_id").intValue()]);
		appBundle.setUserId(resultSet[columnNameMap.get("ab_user_id").intValue()]);
		appBundle.setBundleName(resultSet[columnNameMap.get("ab_bundle_name").intValue()]);
		appBundle.setIcon(resultSet[columnNameMap.get("ab_icon_url").intValue()]);
		return appBundle;
	}

	public AppBundle mapRow(String[] resultSet, HashMap<String, Integer> columnNameMap, int position) {
		return toAppBundle(resultSet, columnNameMap, position);
	}
}
