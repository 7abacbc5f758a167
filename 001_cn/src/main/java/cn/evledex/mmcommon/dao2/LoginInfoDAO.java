/*
 * Keeps login entries made of user id, province, city and user name. saveLoginInfo inserts or
 * updates an entry, findUserId looks up the user id for a province, city and name, and
 * updateLoginInfo writes column values under a given condition. Rows are read back with
 * LoginInfoMapper through queryWhere or query.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate.RowMapper;
import SQLite3.WXDAO;

import android.content.Context;

import cn.evledex.mmcommon.database.table.LoginTable;
import cn.evledex.mmcommon.model.LoginInfo;

import java.util.List;

public class LoginInfoDAO extends BaseDao implements WXDAO {
	
	private Context context;
	public LoginInfoDAO(Context context) {
		super(context,new LoginTable());
		this.context = context;
	}
	
	public static RowMapper<LoginInfo> loginInfoMapper = new LoginInfoMapper();
	
	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	public String findUserId(String provinceId,String cityId,String userName){
		
		// Inputs are trimmed before matching, so " 10 " matches a stored "10". A null argument
		// throws NullPointerException from trim, and that is not caught.
		String whereCause = String.format("%s='%s' and %s='%s' and %s='%s'", "province_id",escapeSql(provinceId.trim()),
				"city_id",escapeSql(cityId.trim()),"user_name",escapeSql(userName.trim()));
		try {
			List<LoginInfo> list = queryWhere(whereCause);
			if(list.size()>0){
				return list.get(0).userId;
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		// Returns null both when nothing matches and when the query throws SQLite3.Exception.
		return null;
	}
	
	public List<LoginInfo> queryWhere(String whereCause){
		return template.query(table.tableName, whereCause, loginInfoMapper);
	}
	
	public void saveLoginInfo(String userId,String provinceId,String cityId,String userName){
		try {
			// 判断是否有userId或有同一个provinceId，cityId，userName了，如果没有则保存，如果有则update
			String whereCause = String.format("%s='%s' or (%s='%s' and %s='%s' and %s='%s')", "user_id",escapeSql(userId),
					"province_id",escapeSql(provinceId),"city_id",escapeSql(cityId),"user_name",escapeSql(userName));
			System.out.println("==>"+whereCause);
			List<LoginInfo> list = queryWhere(whereCause);
			if(list.size()<=0){
				insert(new String[] { userId,provinceId,cityId,userName});
				
				// Reading all rows back again only feeds the printed count.
				List<LoginInfo> registerList = query();
				System.out.println(registerList.size());
			}else{
				String[] columns = new String[]{
						"user_id",
						"province_id",
						"city_id",
						"user_name"
					};
					
					String[] values = new String[]{
						userId,
						provinceId,
						cityId,
						userName,
					};
					// Every row the condition matches gets all four columns. A row found by
					// user_id alone therefore also takes the new province, city and name.
					updateLoginInfo(columns, values, whereCause);
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据关键字更新用户信息
	 * @param columns	字段名称
	 * @param values	对应字段值
	 * @param where		更新条件
	 */
	public void updateLoginInfo(String[] columns, String[] values, String where){
		
		// Empty arrays return without running any SQL; otherwise the pairs stop at the end of the
		// shorter array.
		if(columns.length <= 0 || values.length <= 0){
			return;
		}
		
		StringBuffer sbColumnsVlues = new StringBuffer();
		for(int i=0;i<columns.length&&i<values.length;i++){
			String column = columns[i];
			String value = values[i];
			
			sbColumnsVlues.append(column).append(" = ").append("'"+escapeSql(value)+"'").append(",");
			
		}
		// Drops the trailing comma. For example, columns {user_id, city_id} with values {u1, c2}
		// give "SET user_id = 'u1',city_id = 'c2'".
		sbColumnsVlues.deleteCharAt(sbColumnsVlues.length() - 1);
		
		String sql = "UPDATE " + table.tableName + " SET "
				+ sbColumnsVlues + " WHERE " + where;
		template.excuteUpdate(sql);
	}
	
	@Override
	public List<LoginInfo> query() {
		return query(null, null);
	}

	@Override
	public List<LoginInfo> query(String where, String orderBy) {
		return template.query(table.tableName, where, orderBy, loginInfoMapper);
	}

}
