/*
 * Shows a two-level category browser: a level-one list of category names taken from the keys of
 * the map passed to setData, and a level-two app list for the tapped category. Tapping a level-one
 * row hides that list and shows the level-two list. It also tells the parent CategoryFragment and
 * the MainUIActivity to hide the tabs and search bar, set the title, show the back button and stop
 * paging. toLevelOne undoes all of this, and the parent calls reset and resetBackBtn to restore
 * that state. A receiver registered in init and unregistered in onDestroy redraws the app list
 * when download broadcasts arrive.
 */
package cn.evledex.mmassistantpicker.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.adapter.AppListAdapter;
import cn.evledex.mmassistantpicker.ui.MainUIActivity;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CatagoryPageItemFragment extends Fragment {
	private View mView;
	private ListView lvLevelOneList;
	private ListView lvLevelTwoList;
	private LevelOneListAdapter levelOneAdapter;
	private AppListAdapter levelTwoAdapter;
	private ArrayList<String> levelOneCategory = new ArrayList<String>();
	/**
	 * Maps each level-one category name to its apps; stays null until setData gets a non-null map,
	 * and getView reads it for the row counts.
	 */
	private HashMap<String, ArrayList<TypeAppInfo>> data;
	/**
	 * Holds the title currently shown, so resetBackBtn can pass it again when the back button is
	 * re-shown or hidden.
	 */
	private String title = "分类";

	private void findViewAndSetListener() {
		this.lvLevelOneList = (ListView) mView
				.findViewById(R.id.lv_level_one_list);
		this.lvLevelTwoList = (ListView) mView
				.findViewById(R.id.lv_level_two_list);

		lvLevelOneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CatagoryPageItemFragment.this.onLevelOneItemClick(parent, view,
						position, id);
			}

		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment kept by the pager can be asked for its view again; the cached view is
		// detached from its old parent and reused, which keeps list visibility and adapters as
		// they were.
		if (mView != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
			return mView;

		}
		mView = inflater.inflate(R.layout.category_fragment, null);
		findViewAndSetListener();

		// init needs the list views found just above, and it runs only on first inflation, so the
		// receiver is registered once per instance.
		init();
		return mView;
	}

	private void init() {
		this.levelOneAdapter = new LevelOneListAdapter();
		lvLevelOneList.setAdapter(this.levelOneAdapter);

		this.levelTwoAdapter = new AppListAdapter(getActivity());
		lvLevelTwoList.setAdapter(this.levelTwoAdapter);

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.evledex.base.download.DownloadReceiver");
		getActivity().registerReceiver(receiver, filter);
	}

	class LevelOneListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return levelOneCategory.size();
		}

		@Override
		public Object getItem(int position) {
			return levelOneCategory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call; convertView is not reused.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.category_level_one_item, null);

			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			TextView tvCount = (TextView) view.findViewById(R.id.tv_count);

			tvName.setText(levelOneCategory.get(position));

			// The row count is the size of that category's app list in data, for example "(12)"
			// for 12 apps.
			int count = data.get(getItem(position)).size();
			tvCount.setText("(" + count + ")");
			
			return view;
		}

	}

	private void toLevelOne() {
		lvLevelOneList.setVisibility(View.VISIBLE);
		lvLevelTwoList.setVisibility(View.GONE);
		// The casts assume the parent fragment is a CategoryFragment and the activity is a
		// MainUIActivity.
		CategoryFragment f = (CategoryFragment) getParentFragment();	
		f.setTopTabAndSearch(View.VISIBLE);		
			
		title = "分类";
		f.setTitle(title);
		((MainUIActivity)getActivity()).hideBack(title);
		((CategoryFragment) (getParentFragment())).enableScroll(true);

	}
	/**
	 * reset back button in title bar according to the currently shown level
	 */
	public void resetBackBtn(){
		// The visible list decides the back button: shown on level two, hidden on level one.
		if (lvLevelTwoList.getVisibility() == View.VISIBLE) {
			((MainUIActivity)getActivity()).showBack(title);
		}else{
			((MainUIActivity)getActivity()).hideBack(title);
		}
	}

	private void toLevelTwo(String levelTwoName) {
		lvLevelTwoList.setVisibility(View.VISIBLE);
		lvLevelOneList.setVisibility(View.GONE);
		CategoryFragment f = (CategoryFragment) getParentFragment();	
		f.setTopTabAndSearch(View.GONE);
		
		title = levelTwoName;
		f.setTitle(levelTwoName);
		((MainUIActivity)getActivity()).showBack(levelTwoName);
		((CategoryFragment) (getParentFragment())).enableScroll(false);
	}

	// call by father model
	public void reset() {
		if (lvLevelTwoList.getVisibility() == View.VISIBLE) {
			toLevelOne();
		}
	}

	public void setData(HashMap<String, ArrayList<TypeAppInfo>> data) {
		if (null != data) {
			this.data = data;
			// Rows are rebuilt from the map's keys in HashMap iteration order, so the row order is
			// not fixed.
			levelOneCategory.clear();
			Set<Map.Entry<String, ArrayList<TypeAppInfo>>> entrys = this.data
					.entrySet();
			for (Map.Entry<String, ArrayList<TypeAppInfo>> e : entrys) {
				levelOneCategory.add(e.getKey());
			}
			levelOneAdapter.notifyDataSetChanged();
		}

	}

	public void onLevelOneItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The clicked name is the same key used to look up the apps in data below.
		String category = (String) parent.getAdapter().getItem(position);
		
		toLevelTwo(category);		
		levelTwoAdapter.setData(data.get(category));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							"cn.evledex.base.download.DownloadReceiver")) {
				// 1,4,9,11 刷新列表
				switch (intent.getIntExtra("type", -1)) {
				case 1:
					levelTwoAdapter.notifyDataSetChanged();	
					break;
				case 4:
					AppInfo appInfo = (AppInfo) intent
							.getParcelableExtra("appinfo");
					appInfo.downloadEnable = true;
					levelTwoAdapter.updateAppDownloadEnable(appInfo);
					levelTwoAdapter.notifyDataSetChanged();
					break;
				case 9:
					AppInfo ai = (AppInfo) intent
					.getParcelableExtra("appinfo");
					ai.downloadEnable = true;
					levelTwoAdapter.updateAppDownloadEnable(ai);
					levelTwoAdapter.notifyDataSetChanged();
					break;			
				case 11:// all enable
					levelTwoAdapter.updateAllAppDownloadEnable(true);
					levelTwoAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Only the level-two list shows download state, so it is refreshed on resume only while
		// visible.
		if (lvLevelTwoList.getVisibility() == View.VISIBLE) {
			levelTwoAdapter.notifyDataSetChanged();
		}
	}

}
