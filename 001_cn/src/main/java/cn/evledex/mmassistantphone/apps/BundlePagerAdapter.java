/*
 * Supplies the ProvinceCityFragment's view pager with one BundlesFragment for each entry of
 * parent.bundles, using the bundle's name as the page title. FragmentPagerAdapter tags each page
 * fragment with the pager id and position. That tag is what lets CategoryDownloadReceiver find
 * live pages through fragmentManager.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;


import java.io.Serializable;

class BundlePagerAdapter extends FragmentPagerAdapter {
    final ProvinceCityFragment parent;
    FragmentTransaction currentTransaction;
    FragmentManager fragmentManager;

    public BundlePagerAdapter(ProvinceCityFragment provincecityfragment, FragmentManager fragmentmanager) {
        super(fragmentmanager);
        parent = provincecityfragment;
        fragmentManager = fragmentmanager;
    }

    /**
     * -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged makes the pager drop and
     * rebuild its pages instead of keeping the existing ones.
     */
    public int getItemPosition(Object obj) {
        return -2;
    }

    public Fragment getItem(int position) {
        Log.i("ProvinceAndCityFragment", "----getItem");
        Fragment fragment = new BundlesFragment(parent);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle", (Serializable) parent.bundles.get(position));
        // The "bundleId" argument is the page position, not an id read from the bundle.
        bundle.putInt("bundleId", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    public Object instantiateItem(ViewGroup viewgroup, int position) {
        Log.i("ProvinceAndCityFragment", "----instantiateItem");
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) super.instantiateItem(viewgroup, position);
        return fragment;
    }
    
    @Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		super.destroyItem(container, position, obj);
	}

    public int getCount() {
        return parent.bundles.size();
    }

    public CharSequence getPageTitle(int i) {
        return parent.bundles.get(i).getBundleName();
    }
}
