/*
 * Public-field record linking an app id, user id and bundle id, printed as
 * {uid=…,bundleid=…,appid=…}.
 */
package cn.evledex.mmcommon.model;

public class BundleRelation {

    public String ab_app_id;

    public String ab_user_id;

    public String ab_bundle_id;

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{uid=").append(ab_user_id).append(",");
        sb.append("bundleid=").append(ab_bundle_id).append(",");
        sb.append("appid=").append(ab_app_id).append("}");
        return sb.toString();
    }
}
