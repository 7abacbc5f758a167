/*
 * Keeps app type rows together with a per-category page counter. updateLoadPage writes
 * at_load_page for every row whose at_two_level matches, and getLoadPage reads it back through the
 * mapper, so a caller can resume paging where it stopped.
 */
package cn.evledex.mmcommon.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;

import cn.evledex.mmcommon.database.table.AppTypeTable;
import cn.evledex.mmcommon.model.AppType;

import java.util.HashMap;
import java.util.List;

public class AppTypeDAO extends BaseDAO implements WXDAO {

	public AppTypeDAO(Context context) {
		super(context, new AppTypeTable());
	}

	@Override
	public List<AppType> query(String key, String value) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, key, value, mapper);
	}
	
	/**
	 * A null twoLevel becomes the text null through String.valueOf, so it matches only a row that
	 * holds that text.
	 */
	public void updateLoadPage(String twoLevel,int page){
		// quotes are doubled so the value stays inside the SQL string literal
		mSQLiteTemplate.excuteUpdate("update " + mTable.tableName + " set at_load_page = " + page + " where at_two_level = '" + String.valueOf(twoLevel).replace("'", "''") + "'");
	}
	
	/**
	 * Returns the load page of the first matching row, or 0 when no row matches or when the query
	 * or the mapping throws, for example when at_load_page holds non-numeric text.
	 */
	public int getLoadPage(String twoLevel){
		try {
			List<AppType> appTypes = mSQLiteTemplate.query(mTable.tableName, "at_two_level", twoLevel, mapper);
			if(appTypes != null && appTypes.size() > 0)
				return appTypes.get(0).getLoadPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static SQLiteTemplate.RowMapper<AppType> mapper = new SQLiteTemplate.RowMapper<AppType>() {
		@Override
		public AppType mapRow(String[] rows, HashMap<String, Integer> columns, int rowNum) {
			AppType appType = new AppType();
			appType.setId(rows[columns.get("_id")]);
			appType.setTypeName(rows[columns.get("at_type_name")]);
			appType.setOneLevel(rows[columns.get("at_one_level")]);
			appType.setTwoLevel(rows[columns.get("at_two_level")]);
			appType.setLoadPage(Integer.parseInt(rows[columns.get("at_load_page")]));
			return appType;
		}
	};
	
}
