/*
 * Builds a DeviceInfo snapshot from values that SystemUtil reports about the phone: identifiers,
 * model and brand, internal and external storage sizes, and OS version. SMS_num and Connector_num
 * are always set to 0 rather than read from the device.
 */
package cn.evledex.mmassistantpicker.util;

import android.content.Context;

import cn.evledex.mmassistantpicker.bean.DeviceInfo;

import com.talrilio.util.system.SystemUtil;

public class PickerUtils {

	/**
	 * The private constructor blocks instantiation, since the class offers only a static method.
	 */
	private PickerUtils(){};
	
	public static DeviceInfo getDeviceInfo(Context context)
	{
		// A single SystemUtil instance per call supplies every value, and the storage sizes
		// already come back as strings.
		SystemUtil su = SystemUtil.getInstance(context);
		String imei = su.getIMEI();
		String imsi = su.getIMSI();
		String macAddress = su.getMacAddress();
		String phoneNumber = su.getPhoneNumber();
		
		String phone_model = su.getPhoneModel();// 机型号  
		String phone_brand = su.getPhoneBrand();// 厂商

		String phone_memory = su.getTotalInternalMemorySize();
		String phone_available_memory  = su.getAvailableInternalMemorySize();
		
		String SD_memory = su.getTotalExternalMemorySize();
		String SD_available_memory = su.getAvailableExternalMemorySize();

		String SDK_version_ID = String.valueOf(su.getDeviceOSVersion());
		
		// Fixed at zero, because nothing here counts messages or contacts.
		int SMS_num = 0;
		int Connector_num = 0;
		DeviceInfo info = new DeviceInfo();
		info.setImei(imei);
		info.setMacAddress(macAddress);
		info.setImsi(imsi);
		info.setPhoneNumber(phoneNumber);
		info.setPhone_model(phone_model);
		info.setPhone_memory(phone_memory);
		info.setPhone_available_memory(phone_available_memory);
		info.setSd_available_memory(SD_available_memory);
		info.setSd_memory(SD_memory);
		info.setPhone_SMS_number(SMS_num);
		info.setPhone_connect_num(Connector_num);
		info.setPhone_brand(phone_brand);
		info.setSDK_version(SDK_version_ID);
		return info;
	}
}
