/*
 * Records which app belongs to which bundle for which user. insertIfNoExist calls isExist, which
 * queries on all three ids, and only inserts through BaseDAO when that finds nothing, using the
 * table's column order.
 */
package cn.evledex.mmcommon.dao;

import SQLite3.SQLiteTemplate;

import android.content.Context;

import cn.evledex.mmcommon.database.table.AppBundleRelationTable;
import cn.evledex.mmcommon.model.BundleRelation;

import java.util.HashMap;
import java.util.List;

public class BundleRelationDAO extends BaseDAO
{
	public BundleRelationDAO(Context context)
	{
		super(context, new AppBundleRelationTable());
	}

	@Override
	public List<BundleRelation> query() throws SQLite3.Exception {
		return query(null, null);
	}

	@Override
	public List<BundleRelation> query(String key, String value) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, key, value, mapper);
	}
	
	public List<BundleRelation> query(String strWhere) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, strWhere, mapper);
	}

	public static SQLiteTemplate.RowMapper<BundleRelation> mapper = new SQLiteTemplate.RowMapper<BundleRelation>(){
		@Override
		public BundleRelation mapRow(String[] rows, HashMap<String, Integer> columns, int rowNum) {
			BundleRelation relation = new BundleRelation();

			// A missing column or a short row is printed and swallowed, leaving the later fields
			// null.
			try {
				relation.ab_user_id = rows[columns.get("ab_user_id")];
				relation.ab_bundle_id = rows[columns.get("ab_bundle_id")];
				relation.ab_app_id = rows[columns.get("ab_app_id")];
			} catch (Exception e) {
				e.printStackTrace();
			}

			return relation;
		}
	};
	
	/**
	 * strings is passed unchanged to insert, so its order must match the table's columns as well
	 * as the user, bundle, app order that isExist reads.
	 */
	public void insertIfNoExist(String[] strings) {
		if(!isExist(strings))
		{
			insert(strings);
		}
	}
	
	public boolean isExist(String[] strings) {
		boolean isExist = true;
		
		// strings: user id, bundle id, app id
		String strCondition = "%s = '%s' AND %s = '%s' AND %s = '%s'";
		// For {"u1", "b2", "a3"} the condition reads ab_user_id = 'u1' AND ab_bundle_id = 'b2' AND
		// ab_app_id = 'a3'; strings needs at least three entries.
		strCondition = java.lang.String.format(strCondition, "ab_user_id", quoteValue(strings[0]), "ab_bundle_id", quoteValue(strings[1]), "ab_app_id", quoteValue(strings[2]));
		List<BundleRelation> list = null;
		
		try {
			list = query(strCondition);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		
		// A failed query leaves list null and counts as not existing, so insertIfNoExist then
		// inserts.
		if (list == null || list.size() <= 0) {
			isExist = false;
		}
		return isExist;
	}

	// quotes are doubled so the value stays inside the SQL string literal
	private static String quoteValue(String value) {
		return String.valueOf(value).replace("'", "''");
	}
}
