/*
 * Fills a BundleRelation's three public fields from one result row.
 */
package cn.evledex.mmcommon.dao2;

import SQLite3.SQLiteTemplate;

import cn.evledex.mmcommon.model.BundleRelation;

import java.util.HashMap;

class BundleRelationRowMapper implements SQLiteTemplate.RowMapper<BundleRelation> {
    public BundleRelation toBundleRelation(String[] resultSet, HashMap<String, Integer> columnNameMap, int position) {
        BundleRelation bundleRelation = new BundleRelation();
        // A column missing from the map throws NullPointerException, which is caught below.
        try {
            bundleRelation.ab_user_id = resultSet[columnNameMap.get("ab_user_id").intValue()];
            bundleRelation.ab_bundle_id = resultSet[columnNameMap.get("ab_bundle_id").intValue()];
            bundleRelation.ab_app_id = resultSet[columnNameMap.get("ab_app_id").intValue()];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a caught failure, the fields not yet assigned keep their defaults.
        return bundleRelation;
    }

    public BundleRelation mapRow(String[] resultSet, HashMap<String, Integer> columnNameMap, int position) {
        return toBundleRelation(resultSet, columnNameMap, position);
    }
}
