package cn.evledex.mmassistantpicker.manager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

public class WifiApManager {

    public static final String TAG = "WifiApManager";

    private final WifiManager mWifiManager;

    public static enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    };

    public WifiApManager(Context context){
        this.mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Enables or disables access point mode through the hidden
     * WifiManager.setWifiApEnabled method. Station mode is switched
     * off first when enabling. The access point is configured open
     * (no key management); preSharedKey is not used.
     * @param enabled {@code true} to enable, {@code false} to disable
     * @param SSID the access point SSID
     * @param preSharedKey unused
     * @return {@code true} if the operation succeeds, {@code false} otherwise
     */
    public boolean setWifiApEnabled(boolean enabled, String SSID, String preSharedKey){
        if(enabled){
            mWifiManager.setWifiEnabled(false);
        }
        
        boolean success = false;
        try{
            WifiConfiguration wc = new WifiConfiguration();
            wc.SSID = SSID;
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            success = (Boolean) method.invoke(mWifiManager, wc, enabled);            
            
        } catch (Exception e) {
            Log.e(TAG, "Cannot set WiFi AP state", e);
        }
        return success;
    }
    
    /**
     * Gets the Wi-Fi access point state through the hidden
     * WifiManager.getWifiApState method.
     * @return the matching {@link WIFI_AP_STATE}, or
     *         {@link WIFI_AP_STATE#WIFI_AP_STATE_FAILED} on error
     */
    public WIFI_AP_STATE getWifiApState() {
        WIFI_AP_STATE state;
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApState");
            int tmp = (Integer) method.invoke(mWifiManager);
            // Values of 10 and above are mapped back onto the enum range
            if (tmp >= 10) {
                tmp = tmp - 10;
            }
            state = WIFI_AP_STATE.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            Log.e(TAG, "", e);
            state = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }        
        return state;
    }
    
    /**
     * Enable or disable Wi-Fi.
     * @param enabled {@code true} to enable, {@code false} to disable.
     */
    public void setWifiEnabled(boolean enabled) {
    	mWifiManager.setWifiEnabled(enabled);
    }
    
    public boolean isWifiApEnabled() {
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }
}
