/*
 * Listens for the download broadcast and updates the app rows of every BundlesFragment page the
 * ProvinceCityFragment's pager has created, matching apps by package name. The intent's "type"
 * extra picks the update: 1 marks a finished download, 4 resets a row's state, and 3, 5 and 6 only
 * redraw. Any other value, including the default -1, changes nothing.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.Iterator;

class CategoryDownloadReceiver extends BroadcastReceiver {
    final ProvinceCityFragment parent;

    CategoryDownloadReceiver(ProvinceCityFragment provincecityfragment) {
        super();
        parent = provincecityfragment;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("cn.evledex.mmassistantphone.DownloadReceiver")) { 
            int type = intent.getIntExtra("type", -1);
        	AppInfo appInfo = (AppInfo) intent.getParcelableExtra("appinfo");
    
        	FragmentManager fragmentManager = parent.pagerAdapter.fragmentManager; 
        	for(int index= 0; index < parent.pagerAdapter.getCount();index++){
	        	// pages are found by the tag the pager adapter gives each position; positions not
	        	// created yet have no fragment
	        	BundlesFragment fragment = (BundlesFragment)fragmentManager.findFragmentByTag("android:switcher:" + parent.viewPager.getId() + ":" + index);
	        	if (fragment == null) {
	        		continue;
	        	}
	        	Iterator<AppBundle> iterator = fragment.bundleApps.keySet().iterator();
		        switch (type) {
		        case 1:
		        	while (iterator.hasNext()) {
		        		Iterator<AppInfo> iterator2 = fragment.bundleApps.get(iterator.next()).iterator();
		        		while (iterator2.hasNext()) {
		        			AppInfo info = iterator2.next();
		        			if (!appInfo.getPackageName().equals(info.getPackageName())) {
		        				continue;
		        			} else {
		        				info.setState(0);
		        				info.setApkExist(2);
		        				info.setSelected(true);
		        				// The apk path is the download folder followed by caid, an
		        				// underscore and the version name. For example, path
		        				// "/sdcard/dl/", caid "88" and version "2.1" give
		        				// "/sdcard/dl/88_2.1.apk".
		        				info.setPath(appInfo.getPath() + appInfo.getCaid() + "_" + appInfo.getVersionName() + ".apk");
		        				// This break only leaves the current bundle's list, so the same
		        				// package is still updated in every other bundle that holds it.
		        				break;
		        			}
		        		}
		        	}
		        	// Both the views and the adapter are refreshed, so rows already on screen
		        	// redraw with the new state.
		        	fragment.listView.invalidateViews();
		        	fragment.adapter.notifyDataSetChanged();
		            break;
		        case 3:
		        case 5:
		        case 6:
		        	fragment.adapter.notifyDataSetChanged();
		            break;
		        case 4:
		        	while (iterator.hasNext()) {
		        		Iterator<AppInfo> iterator2 = fragment.bundleApps.get(iterator.next()).iterator();
		        		while (iterator2.hasNext()) {
		        			AppInfo info = iterator2.next();
		        			// Unlike type 1, this branch skips every row when the intent carries
		        			// no appinfo.
		        			if (appInfo == null || !appInfo.getPackageName().equals(info.getPackageName())) {
		        				continue;
		        			} else {
		        				info.setState(0);
		        				break;
		        			}
		        		}
		        	}
		            fragment.listView.invalidateViews();
		            break;
		        }
        	}
        }
    }
}
