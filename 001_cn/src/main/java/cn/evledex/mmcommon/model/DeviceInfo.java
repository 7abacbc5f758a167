/*
 * Holds a snapshot of phone identity, battery, storage and count details as plain string and int
 * fields, filled through setters and read back through getters or as one text block from toString.
 * Each field carries Gson's @Expose mark, which matters only when the Gson instance is built to
 * skip fields without it. The public no-argument constructor lets Gson create the object before it
 * fills the fields.
 */
package cn.evledex.mmcommon.model;

import java.io.Serializable;

/**
 * Implements Serializable, and every field is a String or an int, so the whole object can be
 * written with Java object serialization.
 */
public class DeviceInfo implements Serializable {

        @com.google.gson.annotations.Expose
        private String imei ;// 手机设备号
        @com.google.gson.annotations.Expose
        private String imsi;// 手机用户识别码
        @com.google.gson.annotations.Expose
        private String macAddress;//手机Mac地址
        @com.google.gson.annotations.Expose
        private String phoneNumber;//手机号
        /**
         * Battery and storage values are kept as strings, so their units and formatting are
         * whatever the caller put in; nothing here parses them.
         */
        @com.google.gson.annotations.Expose
        private String battery_low ;//手机电量
        @com.google.gson.annotations.Expose
        private String battery_state;//手机充电状态
        @com.google.gson.annotations.Expose
        private String phone_model;//手机型号
        @com.google.gson.annotations.Expose
        private String phone_available_memory;//手机可用空间
        @com.google.gson.annotations.Expose
        private String phone_memory;//手机总空间
        @com.google.gson.annotations.Expose
        private String sd_memory;//sd卡总空间
        @com.google.gson.annotations.Expose
        private String sd_available_memory;//sd可用空间
        /**
         * The two counts are primitive ints, so they default to 0 when never set, while the string
         * fields default to null.
         */
        @com.google.gson.annotations.Expose
        private int phone_SMS_number;//用户收件箱信息数量	
        @com.google.gson.annotations.Expose
        private int phone_connect_num;//用户电话本联系人总量
        @com.google.gson.annotations.Expose
        private String phone_brand;//机器品牌
        @com.google.gson.annotations.Expose
        private String SDK_version;//sdk 版本
                
		//无参构造函数，转化JSON时必须要
		public DeviceInfo() {
		}
		
		//get
		public String getBattery_low() {
			return battery_low;
		}
		public String getBattery_state() {
			return battery_state;
		}
		public String getImei() {
			return imei;
		}
		public String getImsi() {
			return imsi;
		}
		public String getMacAddress() {
			return macAddress;
		}
		public String getPhoneNumber() {
			return phoneNumber;
		}
		/**
		 * Returns the int boxed as an Integer; it is never null, because the field is primitive.
		 */
		public Integer getPhone_SMS_number() {
			return phone_SMS_number;
		}
		public String getPhone_available_memory() {
			return phone_available_memory;
		}
		public String getPhone_brand() {
			return phone_brand;
		}
		public Integer getPhone_connect_num() {
			return phone_connect_num;
		}
		public String getPhone_memory() {
			return phone_memory;
		}
		public String getPhone_model() {
			return phone_model;
		}
		public String getSDK_version() {
			return SDK_version;
		}
		public String getSd_available_memory() {
			return sd_available_memory;
		}
		public String getSd_memory() {
			return sd_memory;
		}
		//set
		public void setBattery_low(String battery_low) {
			this.battery_low = battery_low;
		}
		public void setBattery_state(String battery_state) {
			this.battery_state = battery_state;
		}
		public void setImei(String imei) {
			this.imei = imei;
		}
		public void setImsi(String imsi) {
			this.imsi = imsi;
		}
		public void setMacAddress(String macAddress) {
			this.macAddress = macAddress;
		}
		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
		/**
		 * The Integer argument is unboxed into an int field, so passing null throws
		 * NullPointerException.
		 */
		public void setPhone_SMS_number(Integer sms_number) {
			this.phone_SMS_number = sms_number;
		}
		public void setPhone_available_memory(String phone_available_memory) {
			this.phone_available_memory = phone_available_memory;
		}
		public void setPhone_brand(String phone_brand) {
			this.phone_brand = phone_brand;
		}
		/**
		 * Unboxes the same way as setPhone_SMS_number, so a null argument throws
		 * NullPointerException.
		 */
		public void setPhone_connect_num(Integer connect_num) {
			this.phone_connect_num = connect_num;
		}
		public void setPhone_memory(String phone_memory) {
			this.phone_memory = phone_memory;
		}
		public void setPhone_model(String phone_model) {
			this.phone_model = phone_model;
		}
		public void setSDK_version(String sdk_version) {
			SDK_version = sdk_version;
		}
		public void setSd_available_memory(String sd_available_memory) {
			this.sd_available_memory = sd_available_memory;
		}
		public void setSd_memory(String sd_memory) {
			this.sd_memory = sd_memory;
		}
		/**
		 * Builds a multi-line dump with one labelled field per line; a null string field prints as
		 * the text "null".
		 */
		@Override
		public String toString() {    
			/**
	         * 查看设备信息方法
	         * 
	         */ 
	        StringBuffer mytest = new StringBuffer();
	        mytest.append("imei = ").append(imei).append("\n");
	        mytest.append(" imsi = ").append(imsi).append("\n");
	        mytest.append(" macAddress = ").append(macAddress).append("\n");
	        mytest.append(" phoneNumber = ").append(phoneNumber).append("\n");
                mytest.append(" battery-level = ").append(battery_low).append("\n");
	        mytest.append(" electrical condition：").append(battery_state).append("\n");
	        mytest.append(" phone_model：").append(phone_model).append("\n");
	        // Storage is shown as available then total, joined by a slash, so available "2G" and
	        // total "16G" give " available_memory：2G/16G".
	        mytest.append(" available_memory：").append(phone_available_memory).append("/").append(phone_memory).append("\n");
	        mytest.append(" SD_memory：").append(sd_available_memory).append("/").append(sd_memory).append("\n");
                // The count is joined without spaces, so 5 messages print as " has5message".
                mytest.append(" has" + phone_SMS_number + "message").append("\n");
                mytest.append(" has" + phone_connect_num + "connector").append("\n");
	        mytest.append(" phone_brand ：").append(phone_brand).append("\n");
	        mytest.append(" sdk_version_id ：").append(SDK_version).append("\n");
	        // Each appended line ends with a newline, so the returned text ends with a trailing
	        // line break.
	        return mytest.toString();
	        
	    }
		
}
