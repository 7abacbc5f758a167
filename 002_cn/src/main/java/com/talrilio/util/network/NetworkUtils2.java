package com.talrilio.util.network;

import java.lang.reflect.Method;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the handset; mobile data is switched through the hidden ConnectivityManager
 * methods (old Android), as WifiApManager does for the hotspot.
 */
public class NetworkUtils2 {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isMobileDataEnabled(Context context) {
		try {
			Object manager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method method = manager.getClass().getMethod("getMobileDataEnabled");
			return (Boolean) method.invoke(manager);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void setMobileDataEnabled(Context context, boolean enabled) {
		try {
			Object manager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method method = manager.getClass().getMethod("setMobileDataEnabled", boolean.class);
			method.invoke(manager, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
