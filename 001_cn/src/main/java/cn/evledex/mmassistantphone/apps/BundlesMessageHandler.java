/*
 * Delivers apps loaded by BundleLoadRunnable to a bundle page. Only what 5 is handled, and only
 * while the owning fragment is added. The target page is looked up by the tag built from the pager
 * id and the message's fragmentId, so the apps go to the fragment currently registered at that
 * position rather than to owner itself.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.ArrayList;

class BundlesMessageHandler extends Handler {  
	  final BundlesFragment owner;  
	  
	  BundlesMessageHandler(BundlesFragment owner) {  
	    this.owner = owner;  
	  }  
	  
	    @Override
	    public void dispatchMessage(Message msg) {  
	      switch (msg.what) {
			case 5:
				Log.i("ProvinceAndCityFragment", "pro " + owner.isAdded());
				if (owner.isAdded()) {
					Bundle data = (Bundle) msg.obj;
					AppBundle bundle = (AppBundle) data.getSerializable("bundle");
					ArrayList<AppInfo> apps = data.getParcelableArrayList("apps");
					int fragmentId = data.getInt("fragmentId");
					FragmentManager fm = owner.parent.pagerAdapter.fragmentManager;
					BundlesFragment fragment = (BundlesFragment) fm
							.findFragmentByTag("android:switcher:" + owner.parent.viewPager.getId() + ":" + fragmentId);
					fragment.adapter.putApps(bundle, apps);
					fragment.adapter.notifyDataSetChanged();
				}
				break;
			}  }  }
