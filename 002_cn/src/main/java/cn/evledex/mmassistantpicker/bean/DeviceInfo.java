/*
 * Holds a snapshot of device facts, mostly as strings plus two int counts, for JSON through Gson
 * and for a readable text dump. Every field carries @Expose, so a Gson instance built with
 * excludeFieldsWithoutExposeAnnotation writes all of them. toString formats them with one labelled
 * value per line.
 */
package cn.evledex.mmassistantpicker.bean;

import com.google.gson.annotations.Expose;

/*****************************************************************
 * 手机基本信息
 ****************************************************************/
public class DeviceInfo {
	/**
	 * With Gson's default naming the JSON keys are the field names exactly, so renaming a field
	 * such as SDK_version changes its key.
	 */
	@Expose
	private String SDK_version;// SDK 版本
	@Expose
	private String imei;// 设备唯一标识
	@Expose
	private String imsi;// 手机卡标识
	@Expose
	private String macAddress;// MAC地址
	@Expose
	private String phoneNumber;// 手机号
	@Expose
	private String battery_state;// 充电状态
	@Expose
	private String battery_low;// 电池剩余电量
	@Expose
	private String phone_memory;// 手机可用内存总量
	@Expose
	private String phone_available_memory;// 手机可用剩余内存总量
	@Expose
	private String sd_memory;// sd卡内存总量
	@Expose
	private String sd_available_memory;// sd卡可用剩余内存总量
	@Expose
	private String phone_model;// 手机型号
	/**
	 * The two counts are ints and default to 0 when never set, while the string fields default to
	 * null.
	 */
	@Expose
	private int phone_SMS_number;// 短信条目
	@Expose
	private int phone_connect_num;//联系人条目
	@Expose
	private String phone_brand; // 手机厂商

	public String getSDK_version() {
		return SDK_version;
	}

	/**
	 * The parameter name differs in case from the field, so the plain assignment reaches the field
	 * without this.
	 */
	public void setSDK_version(String sDK_version) {
		SDK_version = sDK_version;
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

	public int getPhone_SMS_number() {
		return phone_SMS_number;
	}

	public void setPhone_SMS_number(int phone_SMS_number) {
		this.phone_SMS_number = phone_SMS_number;
	}

	public int getPhone_connect_num() {
		return phone_connect_num;
	}

	public void setPhone_connect_num(int phone_connect_num) {
		this.phone_connect_num = phone_connect_num;
	}

	public String getPhone_brand() {
		return phone_brand;
	}

	public void setPhone_brand(String phone_brand) {
		this.phone_brand = phone_brand;
	}
	
	/*
	 * 将基本信息组装成可读文本
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Each value follows its label, and every line after the first starts with "\n "; a field
		// never set prints as "null".
		StringBuffer sb = new StringBuffer();
		sb.append("imei = ");
		sb.append(imei);
		sb.append("\n imsi = ");
		sb.append(imsi);
		sb.append("\n macAddress = ");
		sb.append(macAddress);
		sb.append("\n phoneNumber = ");
		sb.append(phoneNumber);
		// The battery-level line prints battery_low, and battery_state follows on the next line.
		sb.append("\n battery-level = ");
		sb.append(battery_low);
		sb.append("\n 充电状态  ：");
		sb.append(battery_state);
		sb.append("\n 手机型号：");
		sb.append(phone_model);
		sb.append("\n 手机内存：");

		// Memory is printed available first, then total, e.g. "1.2G" and "4G" give "1.2G/4G".
		sb.append(phone_available_memory + "/" + phone_memory);
		sb.append("\n SD卡内存：");
		sb.append(sd_available_memory + "/" + sd_memory);

		// The count is joined into the sentence, e.g. 12 gives "当前有12条短信".
		sb.append("\n 当前有" + phone_SMS_number + "条短信");
		
		sb.append("\n 当前有"+phone_connect_num + "位联系人");

		sb.append("\n 手机牌子 ：");
		sb.append(phone_brand);
		sb.append("\n SDK版本ID ：");
		sb.append(SDK_version);
		sb.append("\n");
		
		return sb.toString();
	}

}
