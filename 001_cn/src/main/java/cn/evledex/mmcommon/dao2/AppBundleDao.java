/*
 * Reads bundle rows through the shared SQLiteTemplate that BaseDao sets up, turning each row into
 * an AppBundle with the shared row mapper.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;

import cn.evledex.mmcommon.database.table.AppBundleTable;
import cn.evledex.mmcommon.model.AppBundle;

import java.util.List;

public class AppBundleDao extends BaseDao implements WXDAO {
	public static SQLiteTemplate.RowMapper<AppBundle> bundleRowMapper = new AppBundleRowMapper();

	public AppBundleDao(Context context) {
		super(context, new AppBundleTable());
	}

	public List<AppBundle> queryBundles(String whereClause) {
		// The where clause goes to the template unchanged, so callers must quote any values in it.
		return template.query(table.tableName, whereClause, bundleRowMapper);
	}

	public List<AppBundle> query(String whereClause, String orderByClause) {
		return template.query(table.tableName, whereClause, orderByClause, bundleRowMapper);
	}
}
