/*
 * Describes the SQLite table t_bundles. Its rows carry the same app fields as t_category
 * (app_name, p_name, data_id, version name and code, file_size, sub_category, download and icon
 * URLs), plus a city name, a bundle name and an integer bundle tag, and it has no category column.
 * Like the other table classes, it fixes the table name and the _id key and builds its CREATE,
 * DROP and column-list text from the nested Column constants. getColumns returns the twelve data
 * columns in CREATE order, without _id.
 */
package cn.evledex.mmassistantpicker.table;

import SQLite3.Table;

import android.provider.BaseColumns;

public class ProvinceCityTable extends Table {

    @Override
    public void initTableName() {
        tableName = "t_bundles";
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
        sb.append(Column.C_APP_NAME).append(" text,");
        sb.append(Column.C_PACKAGE_NAME).append(" text,");
        sb.append(Column.C_DATA_ID).append(" text,");
        sb.append(Column.C_VERSION_NAME).append(" text,");
        sb.append(Column.C_VERSION_CODE).append(" int,");
        sb.append(Column.C_FILE_SIZE).append(" int,");
        sb.append(Column.C_CITY_NAME).append(" text,");
        sb.append(Column.C_BUNDLE_NAME).append(" text,");
        sb.append(Column.C_TYPE).append(" text,");
        sb.append(Column.C_DOWNLOAD_URL).append(" text,");
        sb.append(Column.C_ICON_URL).append(" text,");
        // Besides the version code and file size, bundle_tag is the only column declared int.
        // Being last, it carries no trailing comma.
        sb.append(Column.C_BUNDLE_TAG).append(" int");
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
                Column.C_VERSION_CODE, Column.C_FILE_SIZE, Column.C_CITY_NAME, Column.C_BUNDLE_NAME, Column.C_TYPE,
                Column.C_DOWNLOAD_URL, Column.C_ICON_URL, Column.C_BUNDLE_TAG };
    }

    public static class Column implements BaseColumns {
        public static final String C_APP_NAME = "app_name";
        public static final String C_PACKAGE_NAME = "p_name";
        public static final String C_DATA_ID = "data_id";
        public static final String C_VERSION_NAME = "v_name";
        public static final String C_VERSION_CODE = "v_code";
        public static final String C_FILE_SIZE = "file_size";
        public static final String C_CITY_NAME = "city_name";
        /**
         * The stored column name is buddle_name as written, so SQL against this table must use
         * that spelling rather than bundle_name.
         */
        public static final String C_BUNDLE_NAME = "buddle_name";
        public static final String C_TYPE = "sub_category";
        public static final String C_DOWNLOAD_URL = "download_url";
        public static final String C_ICON_URL = "icon_url";
        public static final String C_BUNDLE_TAG = "bundle_tag";
    }
}
