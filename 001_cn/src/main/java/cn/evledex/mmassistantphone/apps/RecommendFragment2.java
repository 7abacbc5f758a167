/*
 * Shows recommended app bundles in an expandable list and keeps it current. onCreate sets up the
 * data manager, the download receiver, the task-queue listener and a single-thread executor.
 * onCreateView then either starts RecommendDataThread or goes straight to loadBundleList. Work
 * runs on the executor and reports back through RecommendHandler, which builds the list after a
 * refresh and fills in each bundle's apps as BundleLoadThread delivers them. onCreate must run
 * before onCreateView, which uses the executor and dataManager that onCreate creates.
 */
package cn.evledex.mmassistantphone.apps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.AppExpandableListAdapter;
import cn.evledex.mmcommon.download.AppBundleManager;
import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;
import com.shell.adb.TaskQueue;
import com.shell.adb.TaskQueueListener;
import com.talrilio.util.storage.preference.ApNameStore;
import com.talrilio.util.log.Logger;
import com.talrilio.util.network.NetworkUtils2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecommendFragment2 extends BaseAppFragment implements TaskQueueListener {
	Handler handler = new RecommendHandler(this);
	private View rootView;
	private Button reloadButton;
	private View failedView;
	private LayoutInflater inflater;
	private RecommendDownloadReceiver downloadReceiver;
	/**
	 * Thread subclasses are handed to this executor as plain Runnables, so their run methods
	 * execute one after another on its single worker thread rather than as started threads.
	 */
	private ExecutorService executor;
	private TaskQueue shellManager;

	/**
	 * Insertion order keeps bundles in the order getSubBundles returns them; loadBundleList gives
	 * each key an empty list to start with.
	 */
	LinkedHashMap<AppBundle, ArrayList<AppInfo>> appsByBundle;
	AppBundleManager dataManager;
	String userId;
	ExpandableListView bundleListView;
	AppExpandableListAdapter bundleAdapter;
	/**
	 * Starts false and is only set true when a BundleLoadThread finishes, so reloadData shows the
	 * busy toast until the first bundle load has completed.
	 */
	boolean refreshing;
	ProgressDialog loadingDialog;
	/**
	 * Copied from the application in onCreate; BundleLoadThread reads it to skip refreshing empty
	 * bundles.
	 */
	Boolean offlineUse = false;

	/**
	 * Shows either the bundle list or the failed view, never both.
	 */
	void setContentVisible(boolean show) {
		bundleListView.setVisibility(show ? View.VISIBLE : View.GONE);
		failedView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private View.OnClickListener reloadClickListener = new ReloadClickListener2(this);

	/**
	 * Rebuilds the list from the locally stored sub-bundles of "1-2". Each call makes a new
	 * adapter and gives every bundle an empty app list. BundleLoadThread then fills those lists
	 * asynchronously through handler message 4. With no bundles, the failed view is shown, and its
	 * reload button calls reloadData.
	 */
	final void loadBundleList() {
		ArrayList<AppBundle> bundles = (ArrayList<AppBundle>) dataManager.getSubBundles(userId, "1-2");
		setContentVisible(bundles.size() > 0);
		bundleAdapter = new AppExpandableListAdapter(getActivity(), this, bundleListView);
		appsByBundle.clear();
		for (AppBundle bundle : bundles) {
			appsByBundle.put(bundle, new ArrayList<AppInfo>());
		}
		bundleAdapter.setBundleMap(appsByBundle);
		bundleListView.setAdapter(bundleAdapter);
		Thread dataThread = new BundleLoadThread(this, null, bundleAdapter);
		executor.execute(dataThread);
	}

	private void refreshList() {
		bundleListView.invalidateViews();
		if (bundleAdapter != null) {
			bundleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refreshItems() {

	}

	@Override
	public void reloadData() {
		super.reloadData();
		// Without a network, no thread is queued and only a toast is shown.
		if (NetworkUtils2.isNetworkAvailable(getActivity())) {
			if (refreshing) {
				Thread dataThread = new RecommendDataThread(this);
				executor.execute(dataThread);
			} else {
				Toast.makeText(getActivity(), "正在刷新中请稍后再试", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log("RecommendFragment", "onCreateView", true);
		// A view kept from an earlier onCreateView is detached from its old parent and reused, so
		// the list and its data are not rebuilt.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
			return rootView;
		}

		rootView = inflater.inflate(R.layout.province_and_city_bundles, null);
		bundleListView = (ExpandableListView) rootView.findViewById(R.id.bundle_elv);
		failedView = rootView.findViewById(R.id.failed_view);
		reloadButton = (Button) rootView.findViewById(R.id.load_failed_btn_reload);
		reloadButton.setOnClickListener(reloadClickListener);
		if (!((MMAssistantApplication) getActivity().getApplicationContext()).isOfflineUse()) {
			// Online, data is refreshed first unless the ApNameStore already holds this user's
			// data. RecommendDataThread's closing message 3 then calls loadBundleList.
			if (!ApNameStore.getInstance(getActivity().getApplicationContext()).isLoaded(userId)) {
				Thread dataThread = new RecommendDataThread(this);
				executor.execute(dataThread);
			} else {
				loadBundleList();
			}
		} else {
			loadBundleList();
		}
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After request 120, the installed-app list is reloaded before the rows redraw, so the
		// install state shown is current.
		case 120:
			MMAssistantApplication.reloadLocalInstalledApps();
			refreshList();
			break;
		}
	}

	@Override
	public void onAppListUpdated(List<AppInfo> apps) {
		refreshList();
	}

	@Override
	public void onPendingCountChanged(int count) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("RecommendFragment", "onCreate", true);
		inflater = LayoutInflater.from(getActivity());
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_PageIndicatorDefaults);
		inflater = inflater.cloneInContext(contextThemeWrapper);
		MMAssistantApplication application = (MMAssistantApplication) getActivity().getApplicationContext();
		this.userId = application.getUserID();
		dataManager = new AppBundleManager(getActivity());
		downloadReceiver = new RecommendDownloadReceiver(this);
		appsByBundle = new LinkedHashMap<AppBundle, ArrayList<AppInfo>>();

		// 注册下载事件监听
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.evledex.mmassistantphone.DownloadReceiver");
		activity.registerReceiver(downloadReceiver, filter);

		shellManager = TaskQueue.getInstance();
		shellManager.addListener(this);

		offlineUse = ((MMAssistantApplication) getActivity().getApplicationContext()).isOfflineUse();
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts a running load and drops queued ones, so work that has not
		// started produces no handler messages.
		executor.shutdownNow(); // 关闭多有线程
		shellManager.removeListener(this);
		// Pairs with the registration in onCreate.
		activity.unregisterReceiver(downloadReceiver);
	}

}
