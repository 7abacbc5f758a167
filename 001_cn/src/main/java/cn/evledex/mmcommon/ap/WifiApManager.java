/*
 * Drives the device's Wi-Fi hotspot through WifiManager methods reached by reflection, because the
 * public API does not expose them. setWifiApEnabled reads the current hotspot configuration, edits
 * it with one of two branches, then hands it back to the hidden setWifiApEnabled call.
 * getWifiApState turns the platform's integer code into the local enum, and isWifiApEnabled builds
 * on it. Every reflective call catches its own failures and falls back to null, false or
 * WIFI_AP_STATE_FAILED instead of throwing.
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
    private final WifiManager mWifiManager;

    /**
     * getWifiApState uses ordinals directly, so this order must stay 0 to 4 as listed.
     */
    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    public WifiApManager(Context context) {
        mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns null when the hidden method is missing or its call fails; setWifiApEnabled then
     * fails inside its try block and returns false.
     */
    private WifiConfiguration getWifiApConfiguration() {
        WifiConfiguration config = null;
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            config = (WifiConfiguration) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public static boolean isWifiApEnabled(Context context) {
        return new WifiApManager(context).isWifiApEnabled();
    }

    /**
     * Edits the given configuration in place to an open network: SSID replaced, first WEP key
     * emptied, key management NONE. The boolean result is always true and is not used by the
     * caller.
     */
    private boolean setWifiAP4Other(WifiConfiguration wifiConfig, String SSID,
            String PWD) {
        // 设置AP名称
        wifiConfig.SSID = SSID;
        // 清空AP密码
        wifiConfig.wepKeys[0] = "";
        // The three bit sets are cleared first so no earlier auth, key management or protocol flag
        // remains beside the ones set below.
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedProtocols.clear();
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfig.wepTxKeyIndex = 0;
        return true;
    }

    /**
     * The code is used as an index into WIFI_AP_STATE: 13 becomes 3 after the offset check, which
     * is WIFI_AP_STATE_ENABLED.
     */
    public WIFI_AP_STATE getWifiApState() {
        try {
            int tmp = ((Integer) mWifiManager.getClass()
                    .getMethod("getWifiApState").invoke(mWifiManager)).intValue();
            // Normalize state codes that are offset by 10
            if (tmp >= 10) {
                tmp = tmp - 10;
            }
            // A code outside 0 to 4 after normalization throws ArrayIndexOutOfBoundsException,
            // which the catch turns into WIFI_AP_STATE_FAILED.
            return WIFI_AP_STATE.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
    }

    /**
     * Picks the profile-based branch when the configuration's class declares mWifiApProfile. A
     * null configuration throws NullPointerException here, which is not caught, so it reaches the
     * caller's catch.
     */
    public boolean isHTC_Mobile(WifiConfiguration configuration)
    {
        try
        {
            return configuration.getClass().getDeclaredField("mWifiApProfile") != null;
        }
        catch (NoSuchFieldException e)
        {

        }
        return false;
    }

    public boolean isWifiApEnabled() {
        WIFI_AP_STATE currentState = this.getWifiApState();
        return currentState == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * When enabling, client Wi-Fi is switched off first. Returns the hidden call's result, or
     * false on any exception, including a null configuration.
     */
    public boolean setWifiApEnabled(boolean enabled,String SSID,String PWD) {
        if (enabled) {
            mWifiManager.setWifiEnabled(false);
        }

        try {
            WifiConfiguration wifiConfig = getWifiApConfiguration();
            if(isHTC_Mobile(wifiConfig)) {
                // This branch passes a fixed key string, not PWD.
                setWifiEnable4HTC(wifiConfig,SSID,"1234567890");
            } else {
                setWifiAP4Other(wifiConfig, SSID, PWD);
            }
            return (Boolean) mWifiManager.getClass()
                    .getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(mWifiManager, wifiConfig, enabled);
        } catch (Exception e) {
            Log.e(TAG, "Cannot set WiFi AP state", e);
        }
        return false;
    }
    /**
     * Writes SSID, key, secureType and dhcpEnable into the object returned by getWifiApProfile.
     * Returns the same configuration whether or not this succeeds, so a failure partway can leave
     * only some fields written.
     */
    public WifiConfiguration setWifiEnable4HTC(WifiConfiguration configuration, String ssid, String key){
        try
        {
            Object profile = configuration.getClass().getDeclaredMethod("getWifiApProfile", new Class[0]).invoke(configuration, new Object[0]);
            Class profileClass = profile.getClass();
            Field field = profileClass.getField("SSID");
            Object target = profile;
            field.set(target, ssid);
            profileClass = profile.getClass();
            field = profileClass.getField("key");
            target = profile;
            field.set(target, key);
            profileClass = profile.getClass();
            field = profileClass.getField("WPA2");
            target = profile;
            String wpa2 = (String)field.get(target);
            String secureType;
            // A null or blank WPA2 field falls back to "wpa2-psk"; any other value is copied into
            // secureType as it is.
            if ((wpa2 == null) || (wpa2.trim().length() <= 0))
            {
                secureType = "wpa2-psk";
            }else {
                secureType = wpa2;
            }
            profileClass = profile.getClass();
            field = profileClass.getField("secureType");
            target = profile;
            field.set(target, secureType);
            // dhcpEnable is read with getDeclaredField and made accessible, unlike the public
            // fields above, which use getField.
            Field dhcpField = profile.getClass().getDeclaredField("dhcpEnable");
            dhcpField.setAccessible(true);
            dhcpField.setInt(profile, 1);
            dhcpField.setAccessible(false);
        }
        catch (Exception e)
        {
            Log.e("apdev", "setWifiConfiguration failed");
        }
        return configuration;
    }

    public void setWifiEnabled(boolean enabled) {
        mWifiManager.setWifiEnabled(enabled);
    }
}
