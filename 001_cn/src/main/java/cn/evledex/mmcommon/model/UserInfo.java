package cn.evledex.mmcommon.model;

import java.io.Serializable;

/**
 * Every String field starts as "", so its getter returns "" until a setter stores something else.
 * Area starts as null and Sex starts at 0. When Area is set, the AreaInfo it holds must itself be
 * serializable, or serializing a UserInfo fails.
 */
public class UserInfo implements Serializable {

    private String Id="";

    private String Status ="";
    private String UserName ="";
    private String Password ="";
    private String RealName=""	;
    private int Sex=0;
    private String Phone	="";
    private String Email	 ="";
    private String Address="";
    private String CONTACT="";
    /**
     * The only field that is null on a new instance. Callers should check it before using it.
     */
    private AreaInfo Area = null;
    
    public UserInfo() {
    	
	}
    
    /**
	 * @return the Address
	 */
	public String getAddress() {
		return Address;
	}


	/**
	 * @return the Area
	 */
	public AreaInfo getArea() {
		return Area;
	}


	/**
	 * @return the CONTACT
	 */
	public String getCONTACT() {
		return CONTACT;
	}


	/**
	 * @return the email
	 */
	public String getEmail() {
		return Email;
	}


	/**
	 * @return the id
	 */
	public String getId() {
		return Id;
	}


	/**
	 * @return the password
	 */
	public String getPassword() {
		return Password;
	}


	/**
	 * @return the phone
	 */
	public String getPhone() {
		return Phone;
	}


	/**
	 * @return the realName
	 */
	public String getRealName() {
		return RealName;
	}


	/**
	 * @return the sex
	 */
	public int getSex() {
		return Sex;
	}


	/**
	 * @return the status
	 */
	public String getStatus() {
		return Status;
	}


	/**
	 * @return the userName
	 */
	public String getUserName() {
		return UserName;
	}


	/**
	 * @param Address the Address to set
	 */
	public void setAddress(String Address) {
		this.Address = Address;
	}


	/**
	 * @param Area the Area to set
	 */
	public void setArea(AreaInfo Area) {
		this.Area = Area;
	}


	/**
	 * @param CONTACT the CONTACT to set
	 */
	public void setCONTACT(String CONTACT) {
		this.CONTACT = CONTACT;
	}


	/**
	 * @param Email the email to set
	 */
	public void setEmail(String Email) {
		this.Email = Email;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		// The parameter is lower-case, so the field is assigned without this.
		Id = id;
	}


	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		Password = password;
	}


	/**
	 * @param Phone the phone to set
	 */
	public void setPhone(String Phone) {
		this.Phone = Phone;
	}


	/**
	 * @param realName the realName to set
	 */
	public void setRealName(String realName) {
		RealName = realName;
	}


	/**
	 * @param sex the sex to set
	 */
	public void setSex(int sex) {
		Sex = sex;
	}


	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		Status = status;
	}


	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		UserName = userName;
	}
}
