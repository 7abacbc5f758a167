/*
 * Keeps RecommendFragment2's per-bundle app lists in step with the download broadcast, walking
 * every bundle's list in appsByBundle and then redrawing the expandable list. The "type" extra
 * selects the change: 11 clears all rows whose apk does not exist, 1 marks the downloaded package
 * as present, selected and pointing at its apk file, and 4 resets the state of the matching
 * package. Any other type changes nothing.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 下载事件处理
 *
 */
class RecommendDownloadReceiver extends BroadcastReceiver {
    final RecommendFragment2 parent;

    RecommendDownloadReceiver(RecommendFragment2 recommendfragment2){
        parent = recommendfragment2;
    }
    
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("cn.evledex.mmassistantphone.DownloadReceiver")) { 
            int type = intent.getIntExtra("type", -1);
        	AppInfo appInfo = (AppInfo) intent.getParcelableExtra("appinfo");
            switch (type) {

            case 11: {
                Iterator<Map.Entry<AppBundle, ArrayList<AppInfo>>> iterator = parent.appsByBundle.entrySet().iterator();
                while (iterator.hasNext()) {
                    Iterator<AppInfo> iterator2 = iterator.next().getValue().iterator();
                    while (iterator2.hasNext()) {
                        AppInfo info = iterator2.next();
                        if (info == null)
                        	continue;
                        // Only rows with apkExist 0 are reset, so rows already marked present
                        // (such as 2, set by type 1) keep their state and selection.
                        if(info.getApkExist() != 0)
                        	continue;
                        info.setState(0);
                        info.setSelected(false);
                    }
                }
                parent.bundleListView.invalidateViews();
                parent.bundleAdapter.notifyDataSetChanged();
                break;
            }

            case 1: {
            	Iterator<Map.Entry<AppBundle, ArrayList<AppInfo>>> iterator = parent.appsByBundle.entrySet().iterator();
                while (iterator.hasNext()) {
                    Iterator<AppInfo> iterator2 = iterator.next().getValue().iterator();
                    while (iterator2.hasNext()) {
                        AppInfo info = iterator2.next();
                        if (!appInfo.getPackageName().equals(info.getPackageName())) {
                            continue;
                        } else {
                            info.setState(0);
                            info.setApkExist(2);
                            info.setSelected(true);
                            // The file name joins caid and version name with an underscore after
                            // the download folder, e.g. "/sdcard/dl/" + "88" + "_" + "2.1" +
                            // ".apk".
                            info.setPath(appInfo.getPath() + appInfo.getCaid() + "_" + appInfo.getVersionName() + ".apk");
                            // Stops at the first match in this bundle only; the outer loop still
                            // checks every other bundle for the same package.
                            break;
                        }
                    }
                }
                
                parent.bundleListView.invalidateViews();
                parent.bundleAdapter.notifyDataSetChanged();
                break;
            }

            case 4:
            	Iterator<Map.Entry<AppBundle, ArrayList<AppInfo>>> iterator = parent.appsByBundle.entrySet().iterator();
                while (iterator.hasNext()) {
                    Iterator<AppInfo> iterator2 = iterator.next().getValue().iterator();
                    while (iterator2.hasNext()) {
                        AppInfo info = iterator2.next();
                        if (!appInfo.getPackageName().equals(info.getPackageName())) {
                            continue;
                        } else {
                            info.setState(0);
                            break;
                        }
                    }
                }
                
                // Type 4 only redraws the visible rows and does not notify the adapter.
                parent.bundleListView.invalidateViews();
                break;
            }
        }
    }
}
