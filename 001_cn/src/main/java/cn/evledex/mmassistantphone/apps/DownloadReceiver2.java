/*
 * Updates the rows of a CategoryAppFragment's app list when a download broadcast arrives, matching
 * the broadcast AppInfo to list entries by package name. The "type" extra picks the change: 1
 * marks a finished download, 4 resets one entry's state, and 11 resets every entry whose
 * getApkExist() is 0; anything else, including a missing extra (-1), is ignored. After each
 * handled change the list views are redrawn.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evledex.mmcommon.model.AppInfo;

import com.talrilio.util.log.Logger;

import java.util.List;

class DownloadReceiver2 extends BroadcastReceiver {

	final CategoryAppFragment appFragment;

    DownloadReceiver2(CategoryAppFragment appFragment) {
        super();
        this.appFragment = appFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("cn.evledex.mmassistantphone.DownloadReceiver")) {
            int type = intent.getIntExtra("type", -1);
            AppInfo appInfo = intent.getParcelableExtra("appinfo");
            List<AppInfo> appInfos = appFragment.appAdapter.getAppList();
            switch (type) {
                case 1:
                    for (AppInfo item : appInfos) {
                        if (appInfo.getPackageName().equals(item.getPackageName())) {
                            // 下载完成
                            item.setState(0);
                            item.setApkExist(2);
                            Logger.log("CategoryAppFragment",
                                    "CategoryAppFragment receive download complete broadcast, set new path = " + appInfo.getPath());
                            // The stored path joins the broadcast's path, caid, an underscore, the
                            // version name and ".apk"; path "/d/", caid "7" and version "1.2" give
                            // "/d/7_1.2.apk".
                            item.setPath(appInfo.getPath() + appInfo.getCaid() + "_" + appInfo.getVersionName() + ".apk");
                            // Package names are treated as unique: the loop stops at the first
                            // match.
                            break;
                        }
                    }
                    appFragment.listView.getRefreshableView().invalidateViews();
                    if (appFragment.appAdapter != null) {
                        appFragment.appAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4:
                    for (AppInfo item : appInfos) {
                        if (appInfo.getPackageName().equals(item.getPackageName())) {
                            item.setState(0);
                            break;
                        }
                    }
                    // Only the row views are redrawn here; the adapter is not told of a data
                    // change.
                    appFragment.listView.getRefreshableView().invalidateViews();
                    break;
                case 11:
                    for (AppInfo item : appInfos) {
                        // Null entries are skipped; every other entry with getApkExist() of 0
                        // loses its state and its selection.
                        if (item == null) {
                            continue;
                        }
                        if (item.getApkExist() == 0) {
                            item.setState(0);
                            item.setSelected(false);
                        }
                    }
                    appFragment.listView.getRefreshableView().invalidateViews();
                    if (appFragment.appAdapter != null) {
                        appFragment.appAdapter.notifyDataSetChanged();
                    }

                    break;
                    
                default:
			break;
		}
		}
		
	}

}
