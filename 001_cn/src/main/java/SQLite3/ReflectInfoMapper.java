/*
 * Turns one result row, given as strings plus a column-name-to-index map, into a ReflectInfo
 * holding a table name and a class name.
 */
package SQLite3;

import java.util.HashMap;

class ReflectInfoMapper implements SQLiteTemplate.RowMapper<ReflectInfo> {
	public ReflectInfo parseReflectInfo(String[] values, HashMap<String, Integer> columns, int position) {
		ReflectInfo m = new ReflectInfo();
		try {
			m.setTBName(values[columns.get(ReflectTable.Column.COLUMN_TBNAME)]);
			m.setClsName(values[columns.get(ReflectTable.Column.COLUMN_CLSNAME)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}
	
	@Override
	public ReflectInfo mapRow(String[] values, HashMap<String, Integer> columns, int position) {
		return parseReflectInfo(values, columns, position);
	}
}
