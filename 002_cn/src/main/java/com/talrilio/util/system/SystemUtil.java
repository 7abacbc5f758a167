package com.talrilio.util.system;

import java.io.File;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

/**
 * Identity and storage of this handset. Values the system withholds (no permission, no SIM)
 * come back empty.
 */
public class SystemUtil {

	private static SystemUtil instance;

	private final Context context;
	private final TelephonyManager telephony;

	private SystemUtil(Context context) {
		this.context = context.getApplicationContext();
		this.telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static synchronized SystemUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SystemUtil(context);
		}
		return instance;
	}

	/**
	 * The IMEI, or the Android id where the system gives none.
	 */
	public String getIMEI() {
		String id = null;
		try {
			id = telephony.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	public String getIMSI() {
		try {
			String imsi = telephony.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getPhoneNumber() {
		try {
			String number = telephony.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getMacAddress() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public String getPhoneBrand() {
		return Build.BRAND;
	}

	public int getDeviceOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	public String getTotalInternalMemorySize() {
		return size(Environment.getDataDirectory(), false);
	}

	public String getAvailableInternalMemorySize() {
		return size(Environment.getDataDirectory(), true);
	}

	public String getTotalExternalMemorySize() {
		return size(Environment.getExternalStorageDirectory(), false);
	}

	public String getAvailableExternalMemorySize() {
		return size(Environment.getExternalStorageDirectory(), true);
	}

	/**
	 * "1.2 GB" style, from the file system holding dir.
	 */
	private String size(File dir, boolean available) {
		StatFs stat = new StatFs(dir.getPath());
		long blocks = available ? stat.getAvailableBlocks() : stat.getBlockCount();
		return Formatter.formatFileSize(context, blocks * stat.getBlockSize());
	}
}
