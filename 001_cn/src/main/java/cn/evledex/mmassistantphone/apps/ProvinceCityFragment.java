/*
 * Hosts the province and city bundles as tabs in a view pager, one BundlesFragment per page.
 * onCreate sets up the stores, the user id, the download receiver, the task queue listener and a
 * single-thread executor. onCreateView builds the views once and chooses between stored bundles
 * and a fresh load. ProvinceCityHandler applies progress, errors and finished loads, which
 * refilter the bundles and rebuild the tabs, while each page's BundleLoadRunnable runs on the same
 * executor. Resume, activity results and app list updates redraw every page that exists, and
 * onDestroy sets the flag the handler checks before releasing the executor, listener and receiver.
 */
package cn.evledex.mmassistantphone.apps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.dao2.AppTypeDao;
import cn.evledex.mmcommon.download.AppBundleManager;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;

import com.shell.adb.TaskQueue;
import com.shell.adb.TaskQueueListener;
import com.talrilio.util.log.Logger;
import com.talrilio.util.network.NetworkUtils2;
import com.talrilio.util.storage.preference.ApNameStore;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProvinceCityFragment extends BaseAppFragment implements
		View.OnClickListener, TaskQueueListener {

	/** Variables */
	private LayoutInflater inflater;
	AppBundleManager appDataStore;
	AppDataManager cacheStore;
	AppTypeDao appListStore;

	private CategoryDownloadReceiver downloadReceiver;
	private TaskQueue shellManager;

	String userId;

	/**
	 * set to false by BundleLoadRunnable while it runs and back to true when it finishes.
	 */
	boolean loading = false;

	/**
	 * one thread, so page loads and province reloads queued here run in submission order, one at a
	 * time.
	 */
	ExecutorService executor;
	ArrayList<AppBundle> bundles = new ArrayList<AppBundle>();

	/** Views & Widgets */
	private View rootView;
	private View contentView;
	private View failedView;
	private Button reloadButton;
	private TabPageIndicator tabIndicator;
	ViewPager viewPager;
	BundlePagerAdapter pagerAdapter;

	/** Flags */
	private boolean tabsInitialized;
	/**
	 * read from the application in onCreate; BundleLoadRunnable checks it to skip the online
	 * refresh.
	 */
	Boolean offlineUse = false;
	/**
	 * set in onDestroy; ProvinceCityHandler ignores every message once it is true.
	 */
	Boolean destroyed = false;

	ApNameStore prefs;
	ProgressDialog progressDialog;

	/** Handler */
	Handler handler = new ProvinceCityHandler(this);

	/** Listeners */
	private View.OnClickListener reloadListener = new ReloadClickListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
		Logger.debug("ProvinceAndCityFragment", "onCreateView", true);
		// rootView is kept, so a second call only detaches it from its old parent and the load
		// below runs once per fragment instance.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		} else {
			rootView = this.inflater.inflate(
					R.layout.province_and_city_fragment, null);
			contentView = rootView.findViewById(R.id.container);
			viewPager = (ViewPager) rootView.findViewById(R.id.pager);
			tabIndicator = (TabPageIndicator) rootView
					.findViewById(R.id.indicator);

			failedView = rootView.findViewById(R.id.failed_view);
			reloadButton = (Button) rootView
					.findViewById(R.id.load_failed_btn_reload);
			reloadButton.setOnClickListener(reloadListener);

			prefs = ApNameStore.getInstance(getActivity().getApplicationContext());
			// use the stored bundles when offline or when they were loaded before
			if (offlineUse) {
				filterProvinceCities();
			} else if (prefs.getBoolean("covered2046firstload", false)
					&& prefs.contains(userId)) {
				filterProvinceCities();

				// stored bundles show at once, and InitDataRunnable may update them in the
				// background and trigger a rebuild with message 4.
				startInitThread();
			} else {
				executor.execute(new ProvinceDataLoader(this));
			}

			// tabs are built immediately, even before a load finishes; with no bundles the failed
			// view shows instead.
			updateTabs();

		}
		return rootView;
	}

	/**
	 * the pager adapter is created once and reattached on each call; the indicator binds on the
	 * first call and is only notified afterwards.
	 */
	final void updateTabs() {
		showContent(bundles.size() > 0);
		if (pagerAdapter == null) {
			pagerAdapter = new BundlePagerAdapter(this, getChildFragmentManager());
		}

		viewPager.setAdapter(pagerAdapter);
		if (!tabsInitialized) {
			tabIndicator.setViewPager(viewPager);
			tabsInitialized = true;
		} else {
			tabIndicator.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces bundles with the sub-bundles of "0" and keeps one only if its parent id is "0" and
	 * its name contains one of the listed substrings. A bundle with another parent, or with parent
	 * "0" but none of the substrings, is dropped; returns whether any remain.
	 */
	final boolean filterProvinceCities() {
		bundles = (ArrayList<AppBundle>) appDataStore.getSubBundles(userId,
				"0");
		Logger.log("ProvinceAndCityFragment", bundles.toString());
		// keep only top-level province and city bundles
		for (Iterator<AppBundle> iterator = bundles.iterator(); iterator
				.hasNext();) {
			AppBundle appBundle = iterator.next();
			if (appBundle.getParentId().equals("0")) {
				if (!appBundle.getBundleName().contains("省")
						&& !appBundle.getBundleName().contains("市")
						&& !appBundle.getBundleName().contains("西安城区")
						&& !appBundle.getBundleName().contains("西安区县")
						&& !appBundle.getBundleName().contains("长春郊县公司"))
					iterator.remove();
				continue;
			}
			// reached only for bundles whose parent id is not "0".
			iterator.remove();
		}
		return bundles.size() > 0;
	}

	private void startInitThread() {
		new Thread(new InitDataRunnable(this)).start();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("ProvinceAndCityFragment", "onCreate", true);

		Context context = getActivity();
		inflater = LayoutInflater.from(context);

		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
				getActivity(), R.style.Theme_PageIndicatorDefaults);

		// cloning the inflater with the indicator theme lets the layout inflated in onCreateView
		// pick up the page indicator styles.
		inflater = inflater.cloneInContext(contextThemeWrapper);

		userId = ((MMAssistantApplication) context.getApplicationContext())
				.getUserID();

		appDataStore = new AppBundleManager(getActivity());
		cacheStore = new AppDataManager(context);
		appListStore = new AppTypeDao(context);

		downloadReceiver = new CategoryDownloadReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.evledex.mmassistantphone.DownloadReceiver");
		// registered here and unregistered in onDestroy, so the two calls stay paired.
		activity.registerReceiver(downloadReceiver, filter);

		shellManager = TaskQueue.getInstance();
		shellManager.addListener(this);

		offlineUse = ((MMAssistantApplication) getActivity().getApplicationContext())
				.isOfflineUse();

		// created only when null, so a second onCreate on the same instance keeps the existing
		// executor.
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 120 reloads the installed app list before redrawing.
		if (requestCode == 120) {
			MMAssistantApplication.reloadLocalInstalledApps();
			refreshViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshViews();
	}

	void showContent(boolean flag) {
		contentView.setVisibility(flag ? View.VISIBLE : View.GONE);
		failedView.setVisibility(!flag ? View.VISIBLE : View.GONE);
	}

	@Override
	public void refreshItems() {
		Logger.debug("ProvinceAndCityFragment", "reset()", true);

		FragmentManager fm = pagerAdapter.fragmentManager;

		// Pages are tagged by position; positions not created yet have no fragment.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			BundlesFragment fragment = (BundlesFragment) fm
					.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
			if (fragment == null) {
				continue;
			}

			// connection states other than -1 and 0 change nothing.
			switch (application.mConnectState) {
			case -1:
				fragment.resetStates();
				// falls through to refresh the list as well
			case 0:
				fragment.adapter.notifyDataSetChanged();
				break;
			}

		}
	}

	@Override
	public void reloadData() {
		super.reloadData();
		// without a network only a toast appears and nothing is queued.
		if (NetworkUtils2.isNetworkAvailable(getActivity())) {
			executor.execute(new ProvinceDataLoader(this));
		} else {
			Toast.makeText(getActivity(), getString(R.string.network_not_available),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void backToPrevious() {
		super.backToPrevious();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * relies on pagerAdapter, which updateTabs creates in onCreateView, so onCreateView must run
	 * first; redraws each page fragment that exists.
	 */
	public void refreshViews() {
		FragmentManager fm = pagerAdapter.fragmentManager;
		// Pages are tagged by position; positions not created yet have no fragment.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			BundlesFragment fragment = (BundlesFragment) fm
					.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
			if (fragment == null) {
				continue;
			}
			fragment.listView.invalidateViews();
			fragment.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAppListUpdated(List<AppInfo> appInfos) {
		refreshViews();
	}

	@Override
	public void onPendingCountChanged(int count) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// shutdownNow interrupts a running load and drops queued ones.
		executor.shutdownNow();
		shellManager.removeListener(this);
		activity.unregisterReceiver(downloadReceiver);
	}

}
