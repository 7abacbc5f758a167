/*
 * One tab page of the province and city pager, showing the sub-bundles of a single bundle as an
 * expandable list. onCreate reads the bundle and its page index from the arguments, and
 * onCreateView builds the views once. onViewCreated then fills the list with one empty entry per
 * sub-bundle and queues a BundleLoadRunnable on the parent's executor. The apps arrive later
 * through BundlesMessageHandler, which puts them into the page's adapter; the parent's stores,
 * user id and executor are shared with every page.
 */
package cn.evledex.mmassistantphone.apps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.AppExpandableListAdapter;
import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;
import com.talrilio.util.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
class BundlesFragment extends Fragment implements View.OnClickListener{

	/**
	 * page position, read from the bundleId argument; the handler uses it to find this page by
	 * tag.
	 */
	int bundleId;
	
	View rootView;
	View emptyView;
	Button reloadButton;
	ExpandableListView listView;
	
	AppBundle bundle;
	/**
	 * insertion order keeps the groups in the order getSubBundles returned them.
	 */
	LinkedHashMap<AppBundle, ArrayList<AppInfo>> bundleApps;
	AppExpandableListAdapter adapter;
	
	final ProvinceCityFragment parent;
	
	protected Handler handler = new BundlesMessageHandler(this);
	
	BundlesFragment(ProvinceCityFragment provinceAndCityFragment) {
		this.parent = provinceAndCityFragment;
	}
	/**
	 * a new adapter is made on every call, and the runnable loads into the adapter current at that
	 * moment; each sub-bundle starts with an empty list so the groups show at once, before any
	 * apps arrive.
	 */
	private void loadBundleApps(AppBundle bundle){
		ArrayList<AppBundle> bundles = (ArrayList<AppBundle>) parent.appDataStore.getSubBundles(parent.userId, bundle.getBundleId());
		
		Logger.debug("ProvinceAndCityFragment", "ProviceAndCity " + bundles.toString(), true);
		
		showList(bundles.size() > 0);
		adapter = new AppExpandableListAdapter(getActivity(),
				parent, listView);
		listView.setAdapter(adapter);
		
		bundleApps.clear();
		for(AppBundle bundle1 : bundles){
			bundleApps.put(bundle1, new ArrayList<AppInfo>());
		}
		adapter.setBundleMap(bundleApps);
		parent.executor.execute(new BundleLoadRunnable(this, bundle, adapter));
	}
	
	private void showList(boolean flag){
		listView.setVisibility(flag ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(!flag ? View.VISIBLE : View.GONE);
	}

	/**
	 * sets every loaded app's state to 0 and redraws; adapter is null until the first
	 * loadBundleApps.
	 */
	public void resetStates() {
		for (Map.Entry<AppBundle, ArrayList<AppInfo>> entry : bundleApps
				.entrySet()) {
			ArrayList<AppInfo> infos = entry.getValue();

			for (AppInfo info : infos) {
				info.setState(0);
			}
		}

		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
		Logger.info("ProvinceAndCityFragment", "BundlesFragment onCreateView", true);
		
		// the view is kept across recreations, so it is detached from its old parent before being
		// returned again, and bundleApps is created only together with it.
		if(rootView != null){
			((ViewGroup)rootView.getParent()).removeView(rootView);
		} else {
			rootView = inflater.inflate(R.layout.province_and_city_bundles, null);
			listView = (ExpandableListView) rootView.findViewById(R.id.bundle_elv);
			emptyView = rootView.findViewById(R.id.failed_view);
			reloadButton = (Button) rootView.findViewById(R.id.load_failed_btn_reload);
			reloadButton.setOnClickListener(this);
			
			bundleApps = new LinkedHashMap<AppBundle, ArrayList<AppInfo>>();
		}
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger.info("ProvinceAndCityFragment", "BundlesFragment onViewCreated", true);
		
		loadBundleApps(bundle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bundle = (AppBundle) getArguments().getSerializable("bundle");
		bundleId = getArguments().getInt("bundleId");
	}

	@Override
	public void onClick(View v) {
		parent.reloadData();
	}
}
