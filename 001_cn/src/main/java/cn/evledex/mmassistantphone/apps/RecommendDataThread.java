/*
 * Runs on RecommendFragment2's executor. When online, it refreshes the bundles with type "2" and
 * loads the ApNameStore for the user. It posts message 0 first, message 2 with a connection or
 * load error text on failure, and message 3 at the end in every case. RecommendHandler answers 3
 * by closing the loading dialog and rebuilding the bundle list, so the list is shown even after a
 * failed refresh.
 */
package cn.evledex.mmassistantphone.apps;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;

import com.talrilio.util.storage.preference.ApNameStore;

import java.net.ConnectException;

class RecommendDataThread extends Thread {
    final RecommendFragment2 parent;
    
    
    
    RecommendDataThread(RecommendFragment2 recommendfragment2){
        parent = recommendfragment2;
    }



    @Override
    public void run() {
        parent.handler.sendEmptyMessage(0);
        try {
            // Offline mode is read from the application here, not from the fragment's offlineUse
            // field.
            boolean offlineUse = ((MMAssistantApplication) parent.getActivity().getApplicationContext()).isOfflineUse();
        	if (!offlineUse) {
        		// 更新热点推荐
        		parent.dataManager.refreshBundles(parent.userId, "2");
        		ApNameStore.getInstance(parent.getActivity().getApplicationContext()).load(parent.userId);
        	}
        } catch (Exception e) {
            String msg = "";
            if (e instanceof ConnectException) {
                msg = parent.getString(R.string.failed_to_connect);
            } else {
                msg = parent.getString(R.string.failed_to_load);
            }
            parent.handler.obtainMessage(2, msg).sendToTarget();
            e.printStackTrace();
        }
        parent.handler.sendEmptyMessage(3);
    }
}
