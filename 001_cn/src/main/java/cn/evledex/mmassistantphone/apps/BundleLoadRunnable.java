/*
 * Fills every bundle already keyed in the adapter's map with its apps on a background thread and
 * hands each result to the fragment's handler. Runs are serialized on the class lock. The parent's
 * loading flag is false while a run is in progress and is set back to true when the run ends, even
 * after an exception. Each bundle gets its own message, so the list fills in bundle by bundle.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.os.Message;

import cn.evledex.mmassistantphone.adapter.AppExpandableListAdapter;
import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;

class BundleLoadRunnable implements Runnable {
	final BundlesFragment owner;
	AppBundle bundle;
	AppExpandableListAdapter adapter;

	public BundleLoadRunnable(BundlesFragment fragment, AppBundle bundle,
			AppExpandableListAdapter adapter) {
		owner = fragment;
		this.bundle = bundle;
		this.adapter = adapter;
	}

	public void run() {
		synchronized (BundleLoadRunnable.class) {
			try {
				owner.parent.loading = false;
				for (Iterator<AppBundle> iterator = adapter.getBundleMap().keySet().iterator(); iterator.hasNext();) {	
					AppBundle bundle = iterator.next();
					ArrayList<AppInfo> apps = null;
					int refreshTimes = 2;
					// when online and the bundle is empty, refresh it once and read again
					do {
						try {
							apps = (ArrayList<AppInfo>) owner.parent.appDataStore
									.getAppsInBundle(owner.parent.userId, bundle.getBundleId());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// a failed read leaves apps null; an empty list is sent instead so the
						// page always gets a list.
						if (apps == null) {
							apps = new ArrayList<AppInfo>();
						}
						if (owner.parent.offlineUse || apps.size() != 0
								|| refreshTimes != 2) {
							break;
						}
						try {
							owner.parent.appDataStore.refreshBundleApps(
									owner.parent.userId, bundle.getBundleId());
						} catch (Exception e) {
							e.printStackTrace();
						}

					} while (--refreshTimes > 0);

					Bundle data = new Bundle();
					data.putSerializable("bundle", bundle);
					data.putParcelableArrayList("apps", apps);
					data.putInt("fragmentId", owner.bundleId);

					// what 5 is the case BundlesMessageHandler handles, and fragmentId tells it
					// which page to update.
					Message msg = owner.handler.obtainMessage();
					msg.what = 5;
					msg.obj = data;
					owner.handler.sendMessage(msg);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				owner.parent.loading = true;
			}
		}
	}
}
