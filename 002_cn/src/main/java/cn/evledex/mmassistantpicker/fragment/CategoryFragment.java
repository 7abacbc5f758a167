/*
 * Hosts a two-tab pager (apps, games) of CatagoryPageItemFragment pages under a search bar that
 * opens SearchActivity. On resume, until a server fetch has succeeded, FetchCategoryTask loads the
 * category apps from AssistCommAPI and caches them in CategoryDAO, falling back to the cache when
 * that throws. It groups the apps by oneLevel then type and points their download and icon URLs at
 * the connected AP. The task then gives each registered page its oneLevel slice. A connect-success
 * broadcast clears isFetchFromServer and refetches if visible. Pages call back into
 * setTopTabAndSearch, setTitle and enableScroll when switching levels.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.dao.CategoryDAO;
import cn.evledex.mmassistantpicker.service.APAccessoryService;
import cn.evledex.mmassistantpicker.service.AssistCommAPI;
import cn.evledex.mmassistantpicker.service.AssistCommManager;
import cn.evledex.mmassistantpicker.ui.MainUIActivity;
import cn.evledex.mmassistantpicker.ui.SearchActivity;
import cn.evledex.mmassistantpicker.widget.CustomViewPager;
import cn.evledex.mmcommon.model.TypeAppInfo;

import com.talrilio.util.digest.MessageDigestUtil;
import com.talrilio.util.log.DebugLog;
import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoryFragment extends Fragment {
	private LayoutInflater mInflater;
	private View mView;
	private CategoryTabAdapter categoryTabAdapter;
	/**
	 * 应用分类
	 */
	public static final String CATEGORY_APP = "1";

	/**
	 * 游戏分类
	 */
	public static final String CATEGORY_GAME = "2";
	/**
	 * Tab titles; index i pairs with ONE_LEVEL[i] when pages receive data.
	 */
	private static final String[] CONNECTION_TYPE = { "应用", "游戏" };

	private CategoryDAO dao;
	private ProgressDialog pd;
	private Context context;

	private CustomViewPager mPager;
	private TabPageIndicator mIndicator;

	/**
	 * Page position to oneLevel key: page 0 gets CATEGORY_APP, page 1 CATEGORY_GAME. Its order
	 * must match CONNECTION_TYPE.
	 */
	private final static String[] ONE_LEVEL = { CATEGORY_APP, CATEGORY_GAME };
	private EditText etKeyWord;
	private Button btnSearch;
	private RelativeLayout rl;
	private String title = "分类";

	private void findViewAndSetListener() {
		this.mPager = (CustomViewPager) mView.findViewById(R.id.pager);
		this.mIndicator = (TabPageIndicator) mView
				.findViewById(R.id.indicator);
		this.rl = (RelativeLayout) mView.findViewById(R.id.rl);
		this.etKeyWord = (EditText) mView.findViewById(R.id.et_kw);
		this.btnSearch = (Button) mView.findViewById(R.id.btn_search);

		etKeyWord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickKeyWordEditText(v);
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSearch(v);
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
			return mView;

		}

		mInflater = LayoutInflater.from(getActivity());
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				R.style.Theme_PageIndicatorDefaults);
		// The cloned inflater carries the page-indicator theme, so the TabPageIndicator in the
		// layout gets its tab styles.
		mInflater = mInflater.cloneInContext(contextThemeWrapper);

		mView = mInflater.inflate(R.layout.category_tab_fragment, null);
		findViewAndSetListener();

		dao = new CategoryDAO(getActivity());
		// Must follow findViewAndSetListener because it binds the adapter to mPager and
		// mIndicator.
		initTabFragmentView();
		// 针对在分类页面连接到服务器广播的处理
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.evledex.mmassistantpicker.ACTION_CONNECT_SUCCESS");
		getActivity().registerReceiver(apReceiver, intentFilter);
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetching repeats on every resume until a server fetch succeeds; data loaded from the
		// cache leaves the flag false so the next resume tries the server again.
		if(!isFetchFromServer){
			fetchData();
		}	
		// Only fixes the back button for the current page; it does not change which level is
		// shown.
		categoryTabAdapter.resetAll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(apReceiver);
	}

	private void initTabFragmentView() {
		context = getActivity();
		pd = new ProgressDialog(context);
		pd.setCancelable(false);
		pd.setMessage("加载数据中，请稍候...");
		categoryTabAdapter = new CategoryTabAdapter(getChildFragmentManager(),
				new HashMap<String, HashMap<String, ArrayList<TypeAppInfo>>>());
		mPager.setAdapter(categoryTabAdapter);
		mIndicator.setViewPager(mPager);
	}

	public void fetchData() {
		new FetchCategoryTask().execute();
	}
	/**
	 * Set true after a successful server fetch and cache write, and false on fallback or on a
	 * reconnect broadcast.
	 */
	private boolean isFetchFromServer = false;
	private class FetchCategoryTask
			extends
			AsyncTask<Void, Void, HashMap<String, HashMap<String, ArrayList<TypeAppInfo>>>> {

		@Override
		protected void onPreExecute() {
			MainUIActivity activity = (MainUIActivity) getActivity();
			// The progress dialog is skipped when the activity's isAssertNotLoadData returns true.
			if (!activity.isAssertNotLoadData()) {
				pd.show();
			}

		}

		@Override
		protected HashMap<String, HashMap<String, ArrayList<TypeAppInfo>>> doInBackground(
				Void... params) {
			AssistCommAPI api = AssistCommManager
					.getInstance(getActivity());
			ArrayList<TypeAppInfo> result = new ArrayList<TypeAppInfo>();
			try {
				// If the server call or dao.add throws, the cached list is queried instead. If
				// that also throws, result keeps its previous value: the initial empty list, or
				// the server list when only dao.add failed.
				result = (ArrayList<TypeAppInfo>) api
						.getAssistTypeApps();
				dao.add(result);
				isFetchFromServer = true;
				System.out.println("===>来自网络数据");
			} catch (Exception ex) {
				try {
					isFetchFromServer=false;
					result = (ArrayList<TypeAppInfo>) dao.query();	
					System.out.println("===>来自缓存数据");
				} catch (Exception e) {
					e.printStackTrace();
				}

				ex.printStackTrace();
			}

			HashMap<String, HashMap<String, ArrayList<TypeAppInfo>>> map = category(result);
			return map;
		}

		private HashMap<String, HashMap<String, ArrayList<TypeAppInfo>>> category(
				ArrayList<TypeAppInfo> result) {
			// Example: apps (oneLevel "1", type A), ("1", B), ("2", A) become {"1": {A: [..], B:
			// [..]}, "2": {A: [..]}}. Each app is rewritten by mapDownloadIconUrl as it is added.
			HashMap<String, HashMap<String, ArrayList<TypeAppInfo>>> map = new HashMap<String, HashMap<String, ArrayList<TypeAppInfo>>>();

			for (TypeAppInfo ai : result) {
				String oneLevel = ai.oneLevel;
				HashMap<String, ArrayList<TypeAppInfo>> subMap = map
						.get(oneLevel);
				if (subMap == null) {
					subMap = new HashMap<String, ArrayList<TypeAppInfo>>();
					map.put(oneLevel, subMap);
				}

				String type = ai.type;
				ArrayList<TypeAppInfo> list = subMap.get(type);
				if (list == null) {
					list = new ArrayList<TypeAppInfo>();
					subMap.put(type, list);
				}

				map.get(oneLevel).get(type).add(mapDownloadIconUrl(ai));
			}

			return map;
		}

		@Override
		protected void onPostExecute(
				HashMap<String, HashMap<String, ArrayList<TypeAppInfo>>> result) {
			 // Pages not instantiated at this moment get no data, since setData only walks
			 // registeredFragments.
			 categoryTabAdapter.setData(result);
			 pd.dismiss();

		}
	}

	private class CategoryTabAdapter extends FragmentPagerAdapter {

		/**
		 * Position to live page, filled in instantiateItem and cleared in destroyItem, so setData,
		 * reset and resetAll reach only pages that exist.
		 */
		private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

		public CategoryTabAdapter(FragmentManager fm,
				HashMap<String, HashMap<String, ArrayList<TypeAppInfo>>> datas) {
			// The datas map is not stored; pages get their data later through setData.
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// FragmentPagerAdapter calls getItem only when no fragment is kept for the position,
			// so existing pages come back through instantiateItem instead.
			CatagoryPageItemFragment fragment = new CatagoryPageItemFragment();

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONNECTION_TYPE[position % CONNECTION_TYPE.length];
		}

		@Override
		public int getCount() {
			return CONNECTION_TYPE.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			registeredFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		public void setData(
				HashMap<String, HashMap<String, ArrayList<TypeAppInfo>>> result) {

			// Uses i both as the loop index and as the SparseArray key. Tab 0 receives
			// result.get("1") and tab 1 result.get("2"); a missing key yields null, which the
			// page's setData ignores.
			for (int i = 0; i < registeredFragments.size(); i++) {
				CatagoryPageItemFragment pageFragment = (CatagoryPageItemFragment) registeredFragments
						.get(i);
				pageFragment.setData(result.get(ONE_LEVEL[i]));
			}
		}

		public void reset(int position) {
			CatagoryPageItemFragment pageFragment = (CatagoryPageItemFragment) registeredFragments
					.get(position);
			pageFragment.reset();
		}
		
		public void resetAll() {			
			// Only the page on screen is asked to reset its back button.
			int i = mPager.getCurrentItem();
			CatagoryPageItemFragment pageFragment = (CatagoryPageItemFragment) registeredFragments
					.get(i);
			if(pageFragment!=null){
				pageFragment.resetBackBtn();
			}
			
		}
	}

	private TypeAppInfo mapDownloadIconUrl(TypeAppInfo info) {
		String serverIp = APAccessoryService.ConnectingApAddress;
		// The icon file name on the AP is the MD5 digest string of the app's original icon URL.
		String iconUrl = MessageDigestUtil.getMD5Str(info.iconUrl);

		try {
			// caid and versionName are URL-encoded for the query; every JVM supports UTF-8, so the
			// catch is not expected to run.
			String dataId = URLEncoder.encode(info.caid, "UTF-8");
			String version = URLEncoder.encode(info.versionName, "UTF-8");
			info.downloadUrl = "http://" + serverIp + ":8080/mm/download?"
					+ "file=" + dataId + "&version=" + version;
			// Overwrites iconUrl in place, so the object now holds the AP URL instead of the one
			// that was hashed.
			info.iconUrl = "http://" + serverIp + ":8080/mm/icon/" + iconUrl;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return info;
	}

	public void onClickKeyWordEditText(View v) {
		toSearchActivity();
	}

	public void onClickSearch(View v) {
		toSearchActivity();
	}

	private void toSearchActivity() {
		Intent intent = new Intent(getActivity(), SearchActivity.class);
		getActivity().startActivity(intent);

	}

	/**
	 * The search bar and the tab indicator are hidden or shown together, as the page switches
	 * levels.
	 */
	public void setTopTabAndSearch( int visibility) {
			
		rl.setVisibility(visibility);
		mIndicator.setVisibility(visibility);		
	}

	/**
	 * Returns the current page to its level-one list if it is on level two.
	 */
	public void back() {
		categoryTabAdapter.reset(mPager.getCurrentItem());
		
	}

	// 针对手机和AP重新连接后的广播处理
	private BroadcastReceiver apReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing the flag makes the next onResume refetch; a visible fragment refetches at
			// once.
			if (intent.getAction().equals(
					"cn.evledex.mmassistantpicker.ACTION_CONNECT_SUCCESS")) {
				isFetchFromServer = false;
				DebugLog.d(getClass().getSimpleName(), "== 分类 接受到连接成功广播"+isVisible());
				if(isVisible()){
					fetchData();
				}
			}
		}
	};

	/**
	 * Locks both tab taps and swiping while a page shows its level-two list.
	 */
	public void enableScroll(boolean enabled){
		mIndicator.setEnabled(enabled);
		mPager.setScrollable(enabled);
	}
	
	/**
	 * Only stores the title; the views are updated by the activity's showBack and hideBack.
	 */
	public void setTitle(String title){
		this.title= title;
	}
	public String getTitle(){
		return title;
	}

}
