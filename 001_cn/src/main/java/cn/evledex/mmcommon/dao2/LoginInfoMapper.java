/*
 * Copies the user_id, province_id, city_id and user_name columns of one row into a LoginInfo's
 * public fields.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate.RowMapper;

import cn.evledex.mmcommon.model.LoginInfo;

import java.util.HashMap;

class LoginInfoMapper implements RowMapper<LoginInfo>{
	
	@Override
	public LoginInfo mapRow(String[] rowVaules,
			HashMap<String, Integer> columnMap, int count) {
		return mapLoginInfo(rowVaules, columnMap, count);
	}
	
	public LoginInfo mapLoginInfo(String[] rowValues,HashMap<String,Integer> columnMap,int count){
		LoginInfo info = new LoginInfo();
		// A missing column is printed and swallowed, and the LoginInfo keeps whatever was set
		// before it.
		try
		{
			info.userId = rowValues[columnMap.get("user_id")];
			info.provinceId = rowValues[columnMap.get("province_id")];
			info.cityId = rowValues[columnMap.get("city_id")];
			info.userName = rowValues[columnMap.get("user_name")];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return info;
	}

}
