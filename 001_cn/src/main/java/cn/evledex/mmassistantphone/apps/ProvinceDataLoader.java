/*
 * Loads bundle data for ProvinceCityFragment off the UI thread and reports progress through the
 * fragment's handler. It sends message 0 before any work, 2 with an error text on failure, and 1
 * after the first load whether or not it failed. Offline, no network call is made and only 0 and 1
 * are sent. Online, a second bundle refresh and a prefs load follow message 1, and their failures
 * are only printed.
 */
package cn.evledex.mmassistantphone.apps;

import android.util.Log;

import cn.evledex.mmassistantphone.R;

import com.talrilio.util.log.Logger;

import java.net.ConnectException;

class ProvinceDataLoader implements Runnable {
    final ProvinceCityFragment parent;
    
    ProvinceDataLoader(ProvinceCityFragment provincecityfragment){
        parent = provincecityfragment;
    }
    
    public void run() {
        parent.handler.sendEmptyMessage(0);
        try {
            if (!parent.offlineUse) {
                Log.i("ProvinceAndCityFragment", "--=-=-begin to get data");

                // An empty app list store marks the first run, the only case in which app types
                // are refreshed.
                boolean isfirst = parent.appListStore.query().size() == 0;
                // without app types the bundles' apps are skipped, so the first run loads them
                if(isfirst){
                    parent.cacheStore.refreshAppTypes();
                }
                parent.appDataStore.refreshBundles(parent.userId, "1");
                Log.i("ProvinceAndCityFragment", "--=-=-finish get data");
            }

        } catch (Exception ex) {
            String msg = "";
            // A connection failure gets its own message text; every other exception gets the
            // general load-failure text.
            if (ex instanceof ConnectException) {
                msg = parent.getString(R.string.failed_to_connect);
            } else {
                msg = parent.getString(R.string.failed_to_load);
            }
            parent.handler.obtainMessage(2, msg).sendToTarget();
            ex.printStackTrace();
        }
        parent.handler.sendEmptyMessage(1);
        try{
            if (parent.offlineUse) return;
            // 热点推荐
            parent.appDataStore.refreshBundles(parent.userId, "2");
            parent.prefs.load(parent.userId);
            Logger.log("ProvinceAndCityFragment", "热点推荐初始化完成", true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
