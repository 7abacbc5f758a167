package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.AppListAdapter2;
import cn.evledex.mmcommon.download.AppDataManager;

/**
 * 更新列表: the catalogue apps that have a newer version, with the same row actions as the
 * category list.
 */
public class UpdateListFragment extends BaseAppFragment {

	private View rootView;
	private AppListAdapter2 adapter;

	public static UpdateListFragment newInstance(Bundle args) {
		UpdateListFragment f = new UpdateListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		} else {
			rootView = inflater.inflate(R.layout.update_list_fragment, null);
			ListView listView = (ListView) rootView.findViewById(R.id.update_list);
			listView.setEmptyView(rootView.findViewById(R.id.update_list_empty_layout));
			adapter = new AppListAdapter2(activity, this);
			listView.setAdapter(adapter);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.getAppList().clear();
		adapter.getAppList().addAll(new AppDataManager(activity).getNewVersionApps());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshItems() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
