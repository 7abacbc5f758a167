/*
 * Describes the SQLite table t_category, which holds app listings. It fixes the table name, makes
 * _id the primary key, and builds the CREATE and DROP statements from the nested Column name
 * constants. getColumns lists the same ten data columns in the same order as the CREATE statement
 * but leaves out the auto-assigned _id, so a row filled from that array never supplies the key
 * itself.
 */
package cn.evledex.mmassistantpicker.table;

import SQLite3.Table;

import android.provider.BaseColumns;

public class CategoryTable extends Table {

    @Override
    public void initTableName() {
        tableName = "t_category";
    }

    @Override
    public void initPrimaryKey() {
        // _ID comes from BaseColumns through Column, so the key column is named _id, matching the
        // first clause of the CREATE statement.
        primaryKey = Column._ID;
    }

    @Override
    public String getCreateSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        sb.append("(");
        sb.append(Column._ID).append(" integer primary key autoincrement,");
        sb.append(Column.C_APP_NAME).append(" text,");
        sb.append(Column.C_PACKAGE_NAME).append(" text,");
        sb.append(Column.C_DATA_ID).append(" text,");
        sb.append(Column.C_VERSION_NAME).append(" text,");
        sb.append(Column.C_VERSION_CODE).append(" int,");
        sb.append(Column.C_FILE_SIZE).append(" int,");
        sb.append(Column.C_ONE_LEVEL).append(" text,");
        sb.append(Column.C_TYPE).append(" text,");
        sb.append(Column.C_DOWNLOAD_URL).append(" text,");
        // Only this final column clause has no trailing comma, so a column appended after it needs
        // a comma added here.
        sb.append(Column.C_ICON_URL).append(" text");
        sb.append(")");
        return sb.toString();
    }

    @Override
    public String getDropSql() {
        return "DROP TABLE IF EXISTS " + tableName;
    }

    @Override
    public String[] getColumns() {
        return new String[] { Column.C_APP_NAME, Column.C_PACKAGE_NAME, Column.C_DATA_ID, Column.C_VERSION_NAME,
                Column.C_VERSION_CODE, Column.C_FILE_SIZE, Column.C_ONE_LEVEL, Column.C_TYPE
                , Column.C_DOWNLOAD_URL, Column.C_ICON_URL};
    }

    public static class Column implements BaseColumns {
        public static final String C_APP_NAME = "app_name";
        public static final String C_PACKAGE_NAME = "p_name";
        public static final String C_DATA_ID = "data_id";
        public static final String C_VERSION_NAME = "v_name";
        public static final String C_VERSION_CODE = "v_code";
        public static final String C_FILE_SIZE = "file_size";
        public static final String C_ONE_LEVEL = "category";
        public static final String C_TYPE = "sub_category";
        public static final String C_DOWNLOAD_URL = "download_url";
        public static final String C_ICON_URL = "icon_url";
    }

}
