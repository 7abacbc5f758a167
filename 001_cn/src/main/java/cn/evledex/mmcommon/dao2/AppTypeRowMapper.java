/*
 * Builds an AppType from one result row by looking up each column's index by name.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;

import cn.evledex.mmcommon.model.AppType;

import java.util.HashMap;

class AppTypeRowMapper implements SQLiteTemplate.RowMapper<AppType> {
	public AppType toAppType(String[] resultSet,
			HashMap<String, Integer> columnNameMap, int position) {
		AppType appType = new AppType();
		// The id stays a string here, unlike the int id in the bundle mapper.
		appType.setId(resultSet[columnNameMap.get("_id")
				.intValue()]);
		appType.setTypeName(resultSet[columnNameMap
				.get("at_type_name").intValue()]);
		appType.setOneLevel(resultSet[columnNameMap
				.get("at_one_level").intValue()]);
		appType.setTwoLevel(resultSet[columnNameMap
				.get("at_two_level").intValue()]);
		// at_load_page must hold an integer string; otherwise parseInt throws and the row is not
		// mapped.
		appType.setLoadPage(Integer.parseInt(resultSet[columnNameMap
				.get("at_load_page").intValue()]));

		return appType;
	}

	@Override
	public AppType mapRow(String[] resultSet,
			HashMap<String, Integer> columnNameMap, int position) {
		return toAppType(resultSet, columnNameMap, position);
	}
}
