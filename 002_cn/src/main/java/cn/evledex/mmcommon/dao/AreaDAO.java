/*
 * Reads area rows (id, code, name and superior code) from the table given by AreaTable. The
 * no-argument query passes null for both key and value on to the template.
 */
package cn.evledex.mmcommon.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;

import cn.evledex.mmcommon.database.table.AreaTable;
import cn.evledex.mmcommon.model.AreaInfo;

import java.util.HashMap;
import java.util.List;

public class AreaDAO extends BaseDAO implements WXDAO {

	public AreaDAO(Context context) {
		super(context, new AreaTable());
	}

	@Override
	public List<AreaInfo> query() throws SQLite3.Exception {
		return query(null, null);
	}

	@Override
	public List<AreaInfo> query(String key, String value) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, key, value, mapper);
	}
	
	public List<AreaInfo> query(String strWhere) throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, strWhere, mapper);
	}

	public static SQLiteTemplate.RowMapper<AreaInfo> mapper = new SQLiteTemplate.RowMapper<AreaInfo>() {
		@Override
		public AreaInfo mapRow(String[] rows, HashMap<String, Integer> columns, int rowNum) {
			AreaInfo areaInfo = new AreaInfo();
			// Any lookup failure, such as a missing column name unboxing to null, is printed and
			// swallowed, so the caller still gets an AreaInfo with the fields that were set before
			// the failure.
			try {
				areaInfo.setId(rows[columns.get("a_id")]);
				areaInfo.setCode(rows[columns.get("a_code")]);
				areaInfo.setName(rows[columns.get("a_name")]);
				areaInfo.setSuperiorCode(rows[columns.get("a_superiorcode")]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return areaInfo;
		}
	};
}
