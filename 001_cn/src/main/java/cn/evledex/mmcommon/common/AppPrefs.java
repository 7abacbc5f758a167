/*
 * Stores AppInfo entries in one SharedPreferences file as JSON strings under the keys "url0",
 * "url1" and so on. saveAt writes an entry, loadAt parses it back, and clearAt blanks it.
 * removeMatching scans the first 500 slots and clears every one whose download URL matches the
 * given entry. A blank value marks a free slot, and getString maps missing keys to the empty
 * string.
 */
package cn.evledex.mmcommon.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.evledex.mmcommon.model.AppInfo;

import com.talrilio.util.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class AppPrefs {
	public static String serviceUrl = "http://pcweb.example/Webservice/ZebraWS.asmx";
	public static String updateUrl = "http://pcweb.example/download/android/update_phone.txt";

	public static SharedPreferences getPrefs(Context context){
		SharedPreferences preferences = context.getSharedPreferences("cn.evledex.mmassistantphone.download", Context.MODE_WORLD_WRITEABLE);
		return preferences;
	}
	
	public static String getString(Context context, String key) {
		SharedPreferences preferences = getPrefs(context);
		if (preferences != null) {
			return preferences.getString(key, "");
		} else {
			return "";
		}
	}
	
    /**
     * Stores an empty string rather than removing the key; loadAt treats that as an empty slot.
     */
    public static void clearAt(Context context, int position) {
    	String prefix = "url";
        putString(context, prefix + position, "");
    }
    
    public static List<AppInfo> removeMatching(Context context, AppInfo appInfo) {
    	List<AppInfo> appList = new ArrayList<AppInfo>();
        // Only slots 0 to 499 are scanned, so entries saved at higher positions are never matched.
        for (int i = 0; i < 500; i++) {
            AppInfo setting = loadAt(context, i);
            if (setting != null && setting.getDownloadUrl().equals(appInfo.getDownloadUrl())) {
                clearAt(context, i);
            }
        }
		return appList;
    }
    
    public static void saveAt(Context context, int position, AppInfo appInfo) {
    	String prefix = "url";
        putString(context, prefix + position, appInfo.toJson());
    }
    
    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = getPrefs(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes synchronously and blocks the caller until the preferences file is
            // saved.
            editor.commit();
        }
    }
    
    public static AppInfo loadAt(Context context, int position) {
    	String prefix = "url";
        AppInfo setting = null;
        // An empty or missing slot yields null; otherwise the stored JSON is parsed into an
        // AppInfo through the type token.
        if (!TextUtils.isEmpty(getString(context, prefix + position))) {
            JsonParser<AppInfo> parser = new JsonParser<AppInfo>();
            AppInfoTypeToken token = new AppInfoTypeToken();
            setting = parser.parse(getString(context, prefix + position), token.getType());
        }
        return setting;
    }
}
