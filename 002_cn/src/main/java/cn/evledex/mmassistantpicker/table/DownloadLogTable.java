/*
 * Describes the SQLite table t_download_log, one row per downloaded file. It has the same shape as
 * the other table classes: a fixed name, an _id primary key, and CREATE and DROP text built from
 * Column constants. Its package and version columns are named package_name and version_name, not
 * the p_name and v_name used by t_category, so the two tables cannot share those column constants.
 */
package cn.evledex.mmassistantpicker.table;

import SQLite3.Table;

import android.provider.BaseColumns;

public class DownloadLogTable extends Table {

    @Override
    public void initTableName() {
        tableName = "t_download_log";
    }

    @Override
    public void initPrimaryKey() {
        primaryKey = Column._ID;
    }

    @Override
    public String getCreateSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        sb.append("(");
        sb.append(Column._ID).append(" integer primary key autoincrement,");
        sb.append(Column.C_NAME).append(" text,");
        sb.append(Column.C_PATH).append(" text,");
        sb.append(Column.C_DOWNLOAD_URL).append(" text,");
        // SQLite gives a column declared text the text affinity, so numeric sizes written here are
        // stored as text.
        sb.append(Column.C_SIZE).append(" text,");
        sb.append(Column.C_FINISH_TIME).append(" timestamp,");
        sb.append(Column.C_PACKAGE_NAME).append(" text,");
        sb.append(Column.C_VERSION_NAME).append(" text,");
        sb.append(Column.C_DATA_ID).append(" text");
        sb.append(")");
        return sb.toString();
    }

    @Override
    public String getDropSql() {
        return "DROP TABLE IF EXISTS " + tableName;
    }

    @Override
    public String[] getColumns() {
        // As in the other tables, _id is left out; the eight names follow the CREATE order.
        return new String[] { Column.C_NAME, Column.C_PATH, Column.C_DOWNLOAD_URL, Column.C_SIZE,
                Column.C_FINISH_TIME, Column.C_PACKAGE_NAME, Column.C_VERSION_NAME, Column.C_DATA_ID };
    }

    public static class Column implements BaseColumns {
        public static final String C_NAME = "name";
        public static final String C_PATH = "location_path";
        public static final String C_DOWNLOAD_URL = "download_url";
        public static final String C_SIZE = "size";
        public static final String C_FINISH_TIME = "finish_time";
        public static final String C_PACKAGE_NAME = "package_name";
        public static final String C_VERSION_NAME = "version_name";
        public static final String C_DATA_ID = "data_id";
    }

}
