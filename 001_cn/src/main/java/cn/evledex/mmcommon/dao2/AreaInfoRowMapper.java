/*
 * Builds an AreaInfo from one result row using the a_ column names.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;

import cn.evledex.mmcommon.model.AreaInfo;

import java.util.HashMap;

class AreaInfoRowMapper implements SQLiteTemplate.RowMapper<AreaInfo> {
    public AreaInfo toAreaInfo(String[] resultSet,
            HashMap<String, Integer> columnNameMap, int position) {
        AreaInfo areaInfo = new AreaInfo();
        // A missing column throws NullPointerException on unboxing and is caught, so the AreaInfo
        // comes back with only the fields set before that point. The index field is never read
        // here.
        try {
            areaInfo.setId(resultSet[columnNameMap.get("a_id")]);
            areaInfo.setCode(resultSet[columnNameMap.get("a_code")]);
            areaInfo.setName(resultSet[columnNameMap.get("a_name")]);
            areaInfo.setSuperiorCode(resultSet[columnNameMap
                    .get("a_superiorcode")]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areaInfo;
    }

    @Override
    public AreaInfo mapRow(String[] resultSet,
            HashMap<String, Integer> columnNameMap, int position) {
        return toAreaInfo(resultSet, columnNameMap, position);
    }
}
