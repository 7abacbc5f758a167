/*
 * Stores login identities (user id, province, city, user name) through BaseDAO's table and
 * template. getUserIdBy builds a three-part equality condition from trimmed, escaped values and
 * returns the first match's user id. insertIfNoExist adds a row only when no row has the same user
 * id or the same province, city and name. Both catch SQLite3.Exception and print it instead of
 * throwing, and rows come back through the static mapper.
 */
package cn.evledex.mmcommon.dao;

import SQLite3.SQLiteTemplate;
import SQLite3.WXDAO;

import android.content.Context;

import cn.evledex.mmcommon.database.table.LoginTable;
import cn.evledex.mmcommon.model.LoginInfo;

import java.util.HashMap;
import java.util.List;

public class LoginDAO extends BaseDAO implements WXDAO {	
	private Context context;
	
	public LoginDAO(Context context) {
		super(context, new LoginTable());
		this.context = context;
	}
	
	// 转义单引号，使值可以安全地放进SQL字符串字面量
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	//查询数据
	public String getUserIdBy(String province_id, String city_id, String username){
		// E.g. province "11", city "01", name "bob" gives province_id='11' and city_id='01' and
		// user_name='bob'; each value is trimmed before escaping, so a null argument throws
		// NullPointerException at trim.
		String whereFormat = "%s='%s' and %s='%s' and %s='%s'";
		//将%s替换成对应的列名和值
		String where = String.format(whereFormat, 
				"province_id", escapeSql(province_id.trim()), "city_id", escapeSql(city_id.trim()),
				"user_name", escapeSql(username.trim()));
		String result = null;
		try {
			List<LoginInfo> list = query(where);
			// Only the first matching row is used; the result stays null when nothing matches or
			// the query fails.
			if(list.size() > 0)
				result = list.get(0).userId;
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}
	//检测IsNoExist就自动插入
	public void insertIfNoExist(String user_id, String province_id, String city_id, String username){
		try {
			// A match on user_id alone, or on all three other fields together, counts as existing;
			// unlike getUserIdBy, values here are not trimmed.
			String whereFormat = "%s='%s' or (%s='%s' and %s='%s' and %s='%s')";
			String where = String.format(whereFormat, "user_id", escapeSql(user_id), "province_id", escapeSql(province_id),
					"city_id", escapeSql(city_id), "user_name", escapeSql(username));
			System.out.println("==>" + where);
			List<LoginInfo> l = query(where);
			if(l.size() <= 0) {
				// The array goes in user id, province, city, name order, which must match the
				// column order the inherited insert uses.
				insert(new String[]{user_id, province_id, city_id, username});
				// Reads every row only to print the count.
				List<LoginInfo> lll = query();
				System.out.println(lll.size());
			}
			
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public List<LoginInfo> query() throws SQLite3.Exception {
		return query(null, null);
	};
		
	@Override
	public List<LoginInfo> query(String key, String value)
			throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, key, value, mapper);
	}
	
	public List<LoginInfo> query(String where)
			throws SQLite3.Exception {
		return mSQLiteTemplate.query(mTable.tableName, where, mapper);
	}
	
	public static SQLiteTemplate.RowMapper<LoginInfo> mapper = new SQLiteTemplate.RowMapper<LoginInfo>() {
		@Override
		public LoginInfo mapRow(String[] valuesName, HashMap<String, Integer> hashMap,int rowNum) {
			LoginInfo result = new LoginInfo();
			// Any exception while reading a column is caught and printed, so a partly filled
			// LoginInfo is returned and the query goes on.
			try {
				result.userId = valuesName[hashMap.get("user_id")];				
				result.provinceId = valuesName[hashMap.get("province_id")];
				result.cityId = valuesName[hashMap.get("city_id")];
				result.userName = valuesName[hashMap.get("user_name")];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	};
}
