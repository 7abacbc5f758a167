/*
 * Switches the Wi-Fi hotspot on or off and reads its state by calling hidden WifiManager methods
 * through reflection. setWifiApEnabled turns plain Wi-Fi off when enabling, then fetches the
 * current hotspot configuration. It edits that configuration in place with setWifiEnable4HTC or
 * setWifiAP4Other, chosen by whether the configuration has an mWifiApProfile field, and passes the
 * same object to the hidden setter. getWifiApState maps the raw int onto WIFI_AP_STATE by ordinal,
 * and both isWifiApEnabled forms compare the result with WIFI_AP_STATE_ENABLED. Reflection
 * failures are caught and returned as false, null or WIFI_AP_STATE_FAILED.
 */
package cn.evledex.mmcommon.ap;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WifiApManager {
	public static final String TAG = "WifiApManager";

	/**
	 * WIFI的所有状态
	 */
	public enum WIFI_AP_STATE {
		/**
		 * Order matters: getWifiApState indexes these constants by the raw state number, from 0
		 * (DISABLING) to 4 (FAILED). Reordering them would remap every reported state.
		 */
		WIFI_AP_STATE_DISABLING, /* WIFI关闭中 */
		WIFI_AP_STATE_DISABLED, /* WIFI已关闭 */
		WIFI_AP_STATE_ENABLING, /* WIFI开启中 */
		WIFI_AP_STATE_ENABLED, /* WIFI已开启 */
		WIFI_AP_STATE_FAILED; /* WIFI开启失败 */
	}
	
	private final WifiManager mWifiManager;

	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 获取热点的配置信息 <br>
	 * 通过反射实现
	 * @return wifi 配置信息，失败时为 null
	 */
	private WifiConfiguration getWifiApConfiguration() {
		WifiConfiguration the_config = null;
		Method the_method;
		try {
			// The method is looked up by name at runtime because it is not in the public
			// WifiManager API. Any failure leaves the result null.
			the_method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
			the_config = (WifiConfiguration) the_method.invoke(mWifiManager);
		} catch (Exception e) {
            e.printStackTrace();
            the_config = null;
		}
        return the_config;
    }
    
    
    /**
     * 是否HTC手机 <br>
     * 根据配置信息有 mWifiApProfile 字段
     */
	public boolean isHTC_Mobile(WifiConfiguration config) {
		try {
			// Only the field's presence is tested. getDeclaredField throws NoSuchFieldException
			// when the field is absent, which maps to false, so the non-null check always holds
			// when it is reached. A null config throws NullPointerException, which this method
			// does not catch.
			Class<?> myWifiApConfig = config.getClass();
			Field mWifiApProfile = myWifiApConfig.getDeclaredField("mWifiApProfile");
           
           return (mWifiApProfile!=null);
           
        } catch (NoSuchFieldException e1) {
                    return false;
        }
    }
    
	/**
	 * 创建热点
     */
    public boolean setWifiApEnabled(boolean enabled, String SSID, String preSharedKey) {
        if (enabled) { // disable WiFi before enabling the AP
        	mWifiManager.setWifiEnabled(false);
        }
        
        try {
            // A null result here makes isHTC_Mobile throw, and the catch below then returns false,
            // so the hotspot is never toggled with a null configuration.
            WifiConfiguration the_config = getWifiApConfiguration();
            if (isHTC_Mobile(the_config)) {
            	setWifiEnable4HTC(the_config, SSID, "1234567890");
            } else {
            	setWifiAP4Other(the_config, SSID, preSharedKey);
            }
            // The hidden setter receives the same the_config object, so the in-place edits made
            // above take effect through this call.
            Method m = mWifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            return (Boolean) m.invoke(mWifiManager, the_config, enabled);
        } catch (Exception e) {
        	Log.e(TAG, "Cannot set WiFi AP state", e);
            return false;
        }
    }

    private boolean setWifiAP4Other(WifiConfiguration config, String SSID, String preSharedKey) {
    	boolean isSuc = true;
        // Rebuilds the security settings as an open network. All three bit sets are cleared first
        // so that leftover bits from the fetched configuration are dropped, and then only OPEN and
        // SHARED auth with KeyMgmt.NONE are set. The method returns true in every case.
        config.SSID = SSID;
        config.wepKeys[0] = "";
        config.allowedAuthAlgorithms.clear();
        config.allowedKeyManagement.clear();
        config.allowedProtocols.clear();
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.wepTxKeyIndex = 0;
        
        return isSuc;
    }

	public WifiConfiguration setWifiEnable4HTC(WifiConfiguration config, String SSID, String pwd) {
		try {
			// Reaches the profile object through a hidden getter and writes its public SSID and
			// key fields. These writes go into the profile, not into config's standard fields.
			Method myWifiConfigGet = config.getClass().getDeclaredMethod("getWifiApProfile");
			Object wifiApProfile = myWifiConfigGet.invoke(config);

			wifiApProfile.getClass().getField("SSID").set(wifiApProfile, SSID);
			wifiApProfile.getClass().getField("key").set(wifiApProfile, pwd);
			// The profile's WPA2 field supplies the default security type. When it is null or
			// blank, "wpa2-psk" is used instead.
			String secureType = (String) wifiApProfile.getClass().getField("WPA2").get(wifiApProfile);
			if (secureType == null || secureType.trim().length() <= 0) {
				secureType = "wpa2-psk";
			}
			wifiApProfile.getClass().getField("secureType").set(wifiApProfile, secureType);

			// dhcpEnable is not public, so access is opened just long enough to write 1 and then
			// closed again.
			Field dhcpEnable = wifiApProfile.getClass().getDeclaredField("dhcpEnable");
			dhcpEnable.setAccessible(true);
			dhcpEnable.setInt(wifiApProfile, 1);
			dhcpEnable.setAccessible(false);
			
		} catch (Exception e) {
			// Failures are only logged. config is returned either way, possibly with some profile
			// fields already written.
			Log.e("hohp", "setWifiConfiguration failed");
		}
		return config;
	}
    
	/**
	 * 获取WIFI热点当前的状态
	 * @return WIFI的状态
	 */
    public WIFI_AP_STATE getWifiApState() {
    	try {
    		Method the_method = mWifiManager.getClass().getMethod("getWifiApState");
    		int tmp = ((Integer) the_method.invoke(mWifiManager)).intValue();
            // some platforms report the states offset by 10
            if (tmp >= 10) 
                tmp = tmp - 10;
            // Example: a raw value of 13 becomes 3, which is WIFI_AP_STATE_ENABLED. A raw value of
            // 5 or 15 becomes 5, which is past the last ordinal, and the resulting
            // ArrayIndexOutOfBoundsException is caught below and returned as WIFI_AP_STATE_FAILED.
            return WIFI_AP_STATE.class.getEnumConstants()[tmp];
        } catch (Exception e) {
        	Log.e(TAG, "", e);
        	return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    public void setWifiEnabled(boolean enable) {
    	mWifiManager.setWifiEnabled(enable);
    }
    
	public boolean isWifiApEnabled() {
		return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
	}
	
	/**
	 * 当前WIFI热点是否已开启
	 * @param context 上下文
	 * @return true 已开启， false 未开启
	 */
	public static boolean isWifiApEnabled(Context context) {
		// Builds a fresh manager on every call, so callers can check the state without keeping an
		// instance.
		WifiApManager apMng = new WifiApManager(context);
		return apMng.isWifiApEnabled();
	}
}
