/*
 * Holds login identity fields, each defaulting to "".
 */
package cn.evledex.mmcommon.model;

public class LoginInfo {
	
	public String userId = "";
	public String provinceId = "";
	public String cityId = "";
	public String userName = "";
	
	/**
	 * Equal if userId matches, or else if province, city and user name all match. Two logins with
	 * userIds "a" and "b" but the same province, city and name therefore compare equal.
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if(object != null && object instanceof LoginInfo){
			LoginInfo login = (LoginInfo)object;
			boolean isSame1 = login.userId.equals(this.userId);
			boolean isSame2 = login.provinceId.equals(this.provinceId) &&
					login.cityId.equals(this.cityId) &&
					login.userName.equals(this.userName);
			result = isSame1 || isSame2;
		}
		return result;
	}
}
