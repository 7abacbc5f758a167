/*
 * Reads area rows from the area table through BaseDao's template and maps each row to AreaInfo.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;

import cn.evledex.mmcommon.database.table.AreaTable;
import cn.evledex.mmcommon.model.AreaInfo;

import java.util.List;

public class AreaInfoDao extends BaseDao implements WXDAO {
    public static SQLiteTemplate.RowMapper<AreaInfo> areaRowMapper = new AreaInfoRowMapper();

    public AreaInfoDao(Context context) {
        super(context, new AreaTable());
    }
    
    public List<AreaInfo> queryAreas(String whereClause) {
        return template.query(table.tableName, whereClause, areaRowMapper);
    }

    @Override
    public List<AreaInfo> query() {
        return query(null, null);
    }

    public List<AreaInfo> query(String whereClause, String orderByClause) {
        // Overrides BaseDao's two-argument query, which is what its no-argument query delegates
        // to.
        return template.query(table.tableName, whereClause, orderByClause, areaRowMapper);
    }
    
    
}
