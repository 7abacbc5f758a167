/*
 * Reads and updates the load-page counter stored per type row in the app type table, using
 * BaseDao's template.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;

import cn.evledex.mmcommon.database.table.AppTypeTable;
import cn.evledex.mmcommon.model.AppType;

import java.util.List;

public class AppTypeDao extends BaseDao implements WXDAO {
    public static SQLiteTemplate.RowMapper<AppType> typeRowMapper = new AppTypeRowMapper();

	public AppTypeDao(Context context) {
		super(context, new AppTypeTable());
	}

	/**
	 * Returns the first mapped row's load page, or 0 when the query returns nothing or throws; the
	 * two strings go in the same argument slots the other DAOs use for where and order-by.
	 */
	public int getLoadPage2(String appType) {
		try {
			List<AppType> list = template.query(this.table.tableName,
					"at_two_level", appType, typeRowMapper);
			if ((list != null) && (list.size() > 0))
				return list.get(0).getLoadPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void updateLoadPage(String typeCode, int loadPage) {
		// Escape single quotes so the value stays inside the SQL string literal
		String escapedCode = typeCode == null ? null : typeCode.replace("'", "''");
		// With typeCode a'b and loadPage 3 the WHERE part reads at_two_level = 'a''b'. A null
		// typeCode is joined as the text null inside quotes.
		String sql = "update " + this.table.tableName + " set "
				+ "at_load_page" + " = " + loadPage + " where "
				+ "at_two_level" + " = '" + escapedCode + "'";
		this.template.excuteUpdate(sql);
	}

	public List<AppType> query(String whereClause, String orderByClause) {
		return template.query(table.tableName, whereClause, orderByClause, typeRowMapper);
	}
}
