/*
 * Runs on the fragment's executor and loads the app list for each bundle key the adapter holds.
 * Each result goes to the fragment's handler as a message with what 4, whose Bundle carries
 * "bundle" and "apps". RecommendHandler then puts those apps into the adapter on the handler's
 * thread. The shared refreshing flag is false while this runs and is set back to true in the
 * finally block; reloadData checks that flag before it starts a new refresh.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.os.Message;

import cn.evledex.mmassistantphone.adapter.AppExpandableListAdapter;
import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.ArrayList;

class BundleLoadThread extends Thread {
    final RecommendFragment2 parent;
    
    public BundleLoadThread(RecommendFragment2 recommendfragment2, AppBundle appbundle, AppExpandableListAdapter parbundleappadapter) {
        super();
    	parent = recommendfragment2;
        bundle = appbundle;
        adapter = parbundleappadapter;
    }
    
    AppBundle bundle;
    AppExpandableListAdapter adapter;

    @Override
    public synchronized void run() {
        try{
            parent.refreshing = false;
            for (AppBundle bundle: adapter.getBundleMap().keySet()) {
              try {
                int k = 2;
                ArrayList<AppInfo> apps;
                // when online and the local list is empty, refresh the bundle once and read it again
                while (true) {
                    apps = (ArrayList<AppInfo>) parent.dataManager.getAppsInBundle(parent.userId, bundle.getBundleId());
                    // k starts at 2, so at most one refresh happens. On the first empty online
                    // read, k-- != 2 is false (k becomes 1), the refresh runs, and k-- <= 0 is
                    // false (k becomes 0). On the second read, k-- != 2 is true, so the loop ends
                    // and sends the list even if it is still empty.
                    if (parent.offlineUse || apps.size() != 0  || k-- != 2) {
                        break;
                    }
                    parent.dataManager.refreshBundleApps(parent.userId, bundle.getBundleId());
                    if (k-- <= 0) break;
                }
                Bundle b = new Bundle();
                b.putSerializable("bundle", bundle);
                b.putParcelableArrayList("apps", apps);
                Message m = parent.handler.obtainMessage();
                m.what = 4;
                m.obj = b;
                parent.handler.sendMessage(m);
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            parent.refreshing = true;
        }
    }
}
