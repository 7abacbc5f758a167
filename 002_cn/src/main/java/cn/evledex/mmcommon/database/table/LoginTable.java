/*
 * Defines a SQLite login-log table holding a user id, a province id, a city id and a user name,
 * all as text. The class gives the Table base class its name, its key and its CREATE and DROP
 * strings.
 */
package cn.evledex.mmcommon.database.table;

import SQLite3.Table;

import android.provider.BaseColumns;

/**
 * 登录日志表
 */
public class LoginTable extends Table {

    @Override
    public void initTableName() {
        tableName = "table_login_log";
    }

    @Override
    public void initPrimaryKey() {
        primaryKey = Column._ID;
    }

    /**
     * 生成建表的SQL语句
     */
    @Override
    public String getCreateSql() {
        StringBuffer sBuffer = new StringBuffer();
        // Every column is plain text with no length, NOT NULL or unique constraint, so empty, null
        // and duplicate values are all accepted.
        sBuffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");
        sBuffer.append(Column.C_USER_ID).append(" text,");
        sBuffer.append(Column.C_PROVINCE_ID).append(" text,");
        sBuffer.append(Column.C_CITY_ID).append(" text,");
        sBuffer.append(Column.C_USER_NAME).append(" text");
        sBuffer.append(")");
        return sBuffer.toString();
    }

    /**
     * 生成删表的SQL语句
     */
    @Override
    public String getDropSql() {
        return "DROP TABLE IF EXISTS " + tableName;
    }

    @Override
    public String[] getColumns() {
        // These are the four declared columns in CREATE order; the statement defines no other
        // columns.
        String[] columns = {
                Column.C_USER_ID,
                Column.C_PROVINCE_ID,
                Column.C_CITY_ID,
                Column.C_USER_NAME
        };
        return columns;
    }

    public static class Column implements BaseColumns {
        /**
         * Unlike the other tables, these column names have no table prefix, so queries must use
         * them exactly as written here.
         */
        public static final String C_USER_ID = "user_id";
        public static final String C_PROVINCE_ID = "province_id";
        public static final String C_CITY_ID = "city_id";
        public static final String C_USER_NAME = "user_name";
    }
}
