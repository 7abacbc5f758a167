package cn.evledex.mmcommon.model;

public class LoginInfo {
	public String userId = "";			// 用户ID
	public String provinceId = "";		// 省份ID
	public String cityId = "";			// 城市ID
	public String userName = "";		// 用户名
	
	@Override
	public boolean equals(Object o) {
		// Two logins are equal when the userIds match, or when province, city and user name all
		// match. Each field is compared with its own equals.
		boolean ret = false;
		
		if (o != null && o instanceof LoginInfo) {
			LoginInfo oli = (LoginInfo)o;
			boolean bIdEqual = oli.userId.equals(this.userId);
			boolean bAreaEqual = oli.provinceId.equals(this.provinceId) && 
								 oli.cityId.equals(this.cityId) && 
								 oli.userName.equals(this.userName); 
			if (bIdEqual || bAreaEqual) {
				ret = true;
			}
		}
		
		return ret;
	}
	
	@Override
	public int hashCode() {
		// equals matches on userId or on province, city and user name, so no single field
		// can seed the hash; a constant keeps equal objects in the same bucket.
		return 0;
	}
}
