/*
 * Queries and deletes preload app rows, mapping each row through AppInfoMapper.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;
import android.util.Log;

import cn.evledex.mmcommon.database.table.PreloadAppInfoTable;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class PreloadAppInfoDAO2 extends BaseDao implements WXDAO {

	public PreloadAppInfoDAO2(Context context) {
		super(context,new PreloadAppInfoTable());
	}

	public static SQLiteTemplate.RowMapper<AppInfo> appInfoMapper = new AppInfoMapper();

	/**
	 * 按条件查询预装应用
	 */
	public List<AppInfo> queryWhere(String where) {
		List<AppInfo> appInfos;
		// A SQLite3.Exception from the template yields an empty list, so callers cannot tell a
		// failure from no match.
		try {
			appInfos = template.query(table.tableName, where,appInfoMapper);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			appInfos = new ArrayList<AppInfo>();
		}
		return appInfos;
	}
	
	/**
	 * APP 分页查询
	 */
	public List<AppInfo> queryPage(String where,int limit,int offset){
		List<AppInfo> appInfos;
		try{
			// limit and offset are appended to the condition text. For example, where
			// "pa_type='x'" with 20 and 40 gives "pa_type='x' limit 20 offset 40", so where must
			// hold a condition for the result to be valid SQL.
			appInfos = template.query(table.tableName, where+" limit "+limit+" offset "+offset, appInfoMapper);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			appInfos = new ArrayList<AppInfo>();
		}
		return appInfos;
	}
	
	public void deleteWhere(String where) {
		String  sql = "DELETE FROM " + table.tableName + " WHERE " + where;
		Log.i("PreloadAppInfoDAO", sql);
		template.excuteUpdate(sql);
	}
	
	@Override
	public List<AppInfo> query(String where, String orderBy) {
		// Unlike queryWhere and queryPage, this method does not catch SQLite3.Exception.
		return template.query(table.tableName, where, orderBy, appInfoMapper);
	}

}
