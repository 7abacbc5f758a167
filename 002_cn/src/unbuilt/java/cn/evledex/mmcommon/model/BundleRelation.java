/*
 * Holds three identifier strings linking a user, a bundle and an app; toString prints them as
 * {uid=…,bundleid=…,appid=…}, and unset fields print as null.
 */
package cn.evledex.mmcommon.model;

public class BundleRelation {

	public String ab_user_id;
	public String ab_bundle_id;
	public String ab_app_id;
	
	public BundleRelation(){
		
	}
	
	@Override
	public String toString(){
		StringBuffer b = new StringBuffer();
		
		b.append("{uid=")
		.append(ab_user_id)
		.append(",bundleid=")
		.append(ab_bundle_id)
		.append(",appid=")
		.append(ab_app_id)
		.append("}");
		return b.toString();
	}
}
