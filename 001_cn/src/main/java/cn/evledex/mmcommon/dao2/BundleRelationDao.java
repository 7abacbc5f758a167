/*
 * Stores links between a user, a bundle and an app, and avoids inserting a link that already
 * exists. Both checks and reads go through queryRelations, which maps rows with the shared
 * relation mapper.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;

import android.content.Context;

import cn.evledex.mmcommon.database.table.AppBundleRelationTable;
import cn.evledex.mmcommon.model.BundleRelation;

import java.util.List;

public class BundleRelationDao extends BaseDao {
    public static SQLiteTemplate.RowMapper<BundleRelation> relationRowMapper = new BundleRelationRowMapper();

    public BundleRelationDao(Context context) {
        super(context, new AppBundleRelationTable());
    }

    /**
     * Runs the lookup and the insert as two separate template calls.
     */
    public void insertIfAbsent(String[] values) {
        if (!exists(values))
            insert(values);
    }

    public boolean exists(String[] values) {
        // values[0], values[1] and values[2] are matched to user, bundle and app ids; fewer than
        // three values throw ArrayIndexOutOfBoundsException.
        String whereClause = String.format("%s = %s AND %s = %s AND %s = %s", new Object[] {
                "ab_user_id", toSqlLiteral(values[0]),
                "ab_bundle_id", toSqlLiteral(values[1]),
                "ab_app_id", toSqlLiteral(values[2]) });
        List<BundleRelation> bRelations = null;
        try {
            if (false) {
                throw (SQLite3.Exception) null;
            }
            bRelations = queryRelations(whereClause);
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }
        // Returns false when the query returns null or no rows. A null value becomes = NULL, which
        // SQL never treats as true, so that also gives false.
        if ((bRelations == null) || (bRelations.size() <= 0)) {
            return false;
        }
        return true;
    }

    /**
     * Quotes the value and doubles inner quotes: O'Neil becomes 'O''Neil'; null becomes the bare
     * keyword NULL.
     */
    private static String toSqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    public List<BundleRelation> queryRelations(String whereClause) {
		return this.template.query(this.table.tableName, whereClause, relationRowMapper);
	}

	public List<BundleRelation> query() {
		return query(null, null);
	}

	public List<BundleRelation> query(String selection, String orderBy) {
		return this.template.query(this.table.tableName, selection, orderBy, relationRowMapper);
	}
}
