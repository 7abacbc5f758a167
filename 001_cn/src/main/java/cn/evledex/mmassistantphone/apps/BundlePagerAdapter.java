package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.aa;
import android.support.v4.app.n;
import android.support.v4.app.u;
import android.util.Log;
import android.view.ViewGroup;

import cn.evledex.mmcommon.model.AppBundle;

import java.io.Serializable;

class BundlePagerAdapter extends u {
    final ProvinceCityFragment parent;
    aa currentTransaction;
    n fragmentManager;

    public BundlePagerAdapter(ProvinceCityFragment provincecityfragment, n fragmentmanager) {
        super(fragmentmanager);
        parent = provincecityfragment;
        fragmentManager = fragmentmanager;
    }

    public int a(Object obj) {
        return -2;
    }

    public Fragment a(int position) {
        Log.i("ProvinceAndCityFragment", "----getItem");
        Fragment fragment = new BundlesFragment(parent);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle", (Serializable) parent.bundles.get(position));
        bundle.putInt("bundleId", position);
        fragment.b(bundle);
        return fragment;
    }

    public Object a(ViewGroup viewgroup, int position) {
        Log.i("ProvinceAndCityFragment", "----instantiateItem");
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.a();
        }
        Fragment fragment = (Fragment) super.a(viewgroup, position);
        return fragment;
    }
    
    @Override
	public void a(ViewGroup container, int position, Object obj) {
		super.a(container, position, obj);
	}

    public int b() {
        return parent.bundles.size();
    }

    public CharSequence c(int i) {
        return ((AppBundle) parent.bundles.get(i)).getBundleName();
    }
}
