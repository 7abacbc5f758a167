/*
 * Collects device facts as @Expose fields for Gson, with a getter and setter for each and a
 * multi-line toString that labels each value.
 */
package cn.evledex.mmcommon.model;

import com.google.gson.annotations.Expose;

public class DeviceInfo {

	/**
	 * All fields are private and are reached only through the accessors below.
	 */
	@Expose
	private String SDK_version;// sdk版本号
	/**
	 * phone_connect_num and phone_SMS_number are int fields, but their accessors take and return
	 * Integer.
	 */
	@Expose
	private int phone_connect_num;// 联系人数量
	@Expose
	private int phone_SMS_number;// 短信数量
	@Expose
	private String imei;// IMEI串号
	@Expose
	private String imsi;
	@Expose
	private String macAddress;
	@Expose
	private String phoneNumber;// 手机号码
	@Expose
	private String battery_state;// 电池状态
	@Expose
	private String battery_low;// 电池电量
	@Expose
	private String phone_memory;// 存储内存
	@Expose
	private String phone_available_memory;// 剩余容量
	@Expose
	private String sd_memory;// sd卡容量
	@Expose
	private String sd_available_memory;// sd卡剩余容量
	@Expose
	private String phone_model;// 手机型号
	@Expose
	private String phone_brand;// 手机品牌

	

	public String getSDK_version() {
		return SDK_version;
	}

	public void setSDK_version(String sDK_version) {
		SDK_version = sDK_version;
	}

	/**
	 * Boxing the int here means this getter never returns null; an unset count reads as 0.
	 */
	public Integer getPhone_SMS_number() {
		return phone_SMS_number;
	}

	/**
	 * A null argument fails on unboxing with NullPointerException before the field changes.
	 */
	public void setPhone_SMS_number(Integer phone_SMS_number) {
		this.phone_SMS_number = phone_SMS_number;
	}

	public Integer getPhone_connect_num() {
		return phone_connect_num;
	}

	public void setPhone_connect_num(Integer phone_connect_num) {
		this.phone_connect_num = phone_connect_num;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getBattery_state() {
		return battery_state;
	}

	public void setBattery_state(String battery_state) {
		this.battery_state = battery_state;
	}

	public String getBattery_low() {
		return battery_low;
	}

	public void setBattery_low(String battery_low) {
		this.battery_low = battery_low;
	}

	public String getPhone_memory() {
		return phone_memory;
	}

	public void setPhone_memory(String phone_memory) {
		this.phone_memory = phone_memory;
	}

	public String getPhone_available_memory() {
		return phone_available_memory;
	}

	public void setPhone_available_memory(String phone_available_memory) {
		this.phone_available_memory = phone_available_memory;
	}

	public String getSd_memory() {
		return sd_memory;
	}

	public void setSd_memory(String sd_memory) {
		this.sd_memory = sd_memory;
	}

	public String getSd_available_memory() {
		return sd_available_memory;
	}

	public void setSd_available_memory(String sd_available_memory) {
		this.sd_available_memory = sd_available_memory;
	}

	public String getPhone_model() {
		return phone_model;
	}

	public void setPhone_model(String phone_model) {
		this.phone_model = phone_model;
	}

	public String getPhone_brand() {
		return phone_brand;
	}

	public void setPhone_brand(String phone_brand) {
		this.phone_brand = phone_brand;
	}

	/**
	 * Builds one labelled line per field, each after "\n". battery_low is printed under the
	 * battery-level label and battery_state under the electrical condition label.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("imei = ");
		sb.append(imei);
		sb.append("\n imsi = ");
		sb.append(imsi);
		sb.append("\n macAddress = ");
		sb.append(macAddress);
		sb.append("\n phoneNumber = ");
		sb.append(phoneNumber);
		sb.append("\n battery-level = ");
		sb.append(battery_low);
		sb.append("\n electrical condition：");
		sb.append(battery_state);
		sb.append("\n phone_model：");
		sb.append(phone_model);
		sb.append("\n available_memory：");
		// Memory values are shown as available/total; if both are unset, this prints "null/null".
		sb.append(phone_available_memory + "/" + phone_memory);
		sb.append("\n SD_memory：");
		sb.append(sd_available_memory + "/" + sd_memory);
		// The counts are joined to their words with no spaces, so 3 messages prints "has3message".
		sb.append("\n has" + phone_SMS_number + "message");
		sb.append("\n has" + phone_connect_num + "connector");
		sb.append("\n phone_brand ：");
		sb.append(phone_brand);
		sb.append("\n sdk_version_id ：");
		sb.append(SDK_version);
		sb.append("\n");

		return sb.toString();
	}
}
