/*
 * Loads one of two bundle app lists into an expandable list, choosing between them by the "buddle"
 * argument. An AsyncTask fetches from AssistCommManager, stores the raw result in ProvinceCityDAO,
 * then rewrites each app's download and icon URLs to point at the currently connected access
 * point. If the network call fails, the cached rows are read and rewritten the same way.
 * isFetchFromServer stops onResume from refetching after a success, and a connect-success
 * broadcast clears it again. The receivers are registered once in init and unregistered in
 * onDestroy.
 */
package cn.evledex.mmassistantpicker.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.adapter.BuddleExpandableListAdapter;
import cn.evledex.mmassistantpicker.dao.ProvinceCityDAO;
import cn.evledex.mmassistantpicker.service.APAccessoryService;
import cn.evledex.mmassistantpicker.service.AssistCommManager;
import cn.evledex.mmassistantpicker.ui.MainUIActivity;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.BundleAppInfo;

import com.talrilio.util.digest.MessageDigestUtil;
import com.talrilio.util.log.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 省份城市Fragment
 */
public class ProviceCityFragment extends Fragment{

	private View mView;
	private Context context;
	/**
	 * 1 selects getAssistBundleApps and any other value selects getAssistHotBundleApps; it is also
	 * the key for the cache rows.
	 */
	private int bundleTag;
	private ExpandableListView lvBuddles;
	private BuddleExpandableListAdapter adapter;
	private ProvinceCityDAO dao;
	private ProgressDialog progressDialog;

	/**
	 * Set true only by a successful network fetch; while it is false, each onResume fetches again.
	 */
	private boolean isFetchFromServer = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mView != null){
			((ViewGroup)mView.getParent()).removeView(mView);
			return mView;
		}
		context = getActivity();
		mView = inflater.inflate(R.layout.provine_city_fragment, null);
		lvBuddles = (ExpandableListView) mView.findViewById(R.id.lv_buddles);
		init();
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void init(){
		dao = new ProvinceCityDAO(context);
		// A missing key reads as 0, which takes the hot bundle branch.
		bundleTag = getArguments().getInt("buddle");
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("数据加载中，请稍候...");
		adapter = new BuddleExpandableListAdapter(context, lvBuddles);
		lvBuddles.setAdapter(adapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.evledex.base.download.DownloadReceiver");
		// init runs only on the first onCreateView, so each receiver is registered once, matching
		// the single unregister in onDestroy.
		getActivity().registerReceiver(receiver, filter);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.evledex.mmassistantpicker.ACTION_CONNECT_SUCCESS");
		getActivity().registerReceiver(apReceiver, intentFilter);
	}
	
	public void fetchData(){
		new FetchBuddlesAsynTask().execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!isFetchFromServer){
			fetchData();
		}
		adapter.notifyDataSetChanged();
	}
	
	class FetchBuddlesAsynTask extends AsyncTask<Void, Void, List<BundleAppInfo>>{

		@Override
		protected void onPreExecute() {
			MainUIActivity activity = ((MainUIActivity) getActivity());
			// The dialog is not shown when the activity reports isAssertNotLoadData, but
			// onPostExecute dismisses it in either case.
			if(!activity.isAssertNotLoadData()){
				progressDialog.show();				
			}
		}
		
		@Override
		protected List<BundleAppInfo> doInBackground(Void... params) {
			List<BundleAppInfo> ret =  new ArrayList<BundleAppInfo>();
			try {
				if(bundleTag == 1){
					ret = AssistCommManager.getInstance(context).getAssistBundleApps();
				}else{
					ret = AssistCommManager.getInstance(context).getAssistHotBundleApps();
				}
				// 缓存助手原始地址，读出时再指向当前热点
				dao.clearAndAdd(ret, bundleTag);
				// mapDownloadIconUrl overwrites fields in place, so it has to run after
				// clearAndAdd for the cache to keep the server's values.
				for(AppInfo info: ret){
					Log.i("ProviceCityFragment", info.toString());
					mapDownloadIconUrl(info);
				}
				isFetchFromServer = true;
				
				DebugLog.d(getClass().getSimpleName(), "===>来自网络数据");
				return ret;
			} catch (Exception e) {
				// 网络获取失败时读取本地缓存
				try {
					// Leaving the flag false makes the next resume retry the network.
					isFetchFromServer = false;
					ret.clear();
					// If reading the cache throws before this assignment, the cleared list is
					// returned and the adapter shows nothing.
					ret = dao.query(bundleTag);
					for(AppInfo info: ret){
						mapDownloadIconUrl(info);
					}
					DebugLog.d(getClass().getSimpleName(), "===>来自缓存数据");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(List<BundleAppInfo> result) {
			progressDialog.dismiss();
			// Runs on the UI thread, so the adapter can be updated here directly.
			adapter.update(result);
		}
	}
	
	private BroadcastReceiver apReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("cn.evledex.mmassistantpicker.ACTION_CONNECT_SUCCESS")){
				// A new connection means the cached access point address may be stale, so the next
				// resume refetches, and a visible fragment refetches immediately.
				isFetchFromServer = false;
				DebugLog.d(getClass().getSimpleName(), "== 接受到连接成功广播" + isVisible() + " bundleTag" + bundleTag);
				if(isVisible()){
					fetchData();
				}
			}
		}		
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("cn.evledex.base.download.DownloadReceiver")) {
					// A missing type reads as -1 and matches no case.
					int type = intent.getIntExtra("type", -1);
					AppInfo app = intent.getParcelableExtra("appinfo");
					switch (type) {
					case 1:
						adapter.notifyDataSetChanged();
						break;
					// 启用下载按钮
					case 4:
						// The AppInfo from the broadcast is marked enabled before being handed to
						// the adapter, which matches it against its own entries.
						app.downloadEnable = true;
						adapter.updateAppDownloadEnable(app);
						adapter.notifyDataSetChanged();
						break;
					// 启用下载按钮
					case 9:
						app.downloadEnable = true;
						adapter.updateAppDownloadEnable(app);
						adapter.notifyDataSetChanged();
						break;
					case 11:
						// Type 11 re-enables every app at once instead of a single one.
						adapter.updateAllAppDownloadEnable(true);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Mutates info and returns the same object. The icon URL's last segment is the MD5 of the
	 * original icon URL, so this must run only on raw values; a second call would hash the already
	 * rewritten URL. For example, a caid of "a b" is form-encoded as "a+b" in the file parameter.
	 */
	private AppInfo mapDownloadIconUrl(AppInfo info){
		String serverIp = APAccessoryService.ConnectingApAddress;
		String iconUrl = MessageDigestUtil.getMD5Str(info.iconUrl);
		try {
			String dataId = URLEncoder.encode(info.caid, "UTF-8");
			String version = URLEncoder.encode(info.versionName, "UTF-8");
			info.downloadUrl = "http://" + serverIp + ":8080/mm/download?file=" + dataId + "&version=" + version;
			info.iconUrl = "http://" + serverIp + ":8080/mm/icon/" + iconUrl;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in init.
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(apReceiver);
	}
}
