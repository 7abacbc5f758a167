package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.AppListAdapter2;
import cn.evledex.mmcommon.dao2.PreloadAppInfoDAO2;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用搜索: the stored catalogue apps whose name holds the keyword.
 */
public class SearchFragment extends BaseAppFragment implements View.OnClickListener {

	private EditText keywordText;
	private AppListAdapter2 adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_fragment, container, false);
		keywordText = (EditText) rootView.findViewById(R.id.et_kw);
		rootView.findViewById(R.id.btn_search).setOnClickListener(this);
		adapter = new AppListAdapter2(activity, this);
		((ListView) rootView.findViewById(R.id.lv_list)).setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		String keyword = keywordText.getText().toString().trim();
		List<AppInfo> found = new ArrayList<AppInfo>();
		for (AppInfo app : new PreloadAppInfoDAO2(activity).queryWhere(null)) {
			if (app.getAppName() != null && app.getAppName().contains(keyword)) {
				found.add(app);
			}
		}
		adapter.setAppList(found);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshItems() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
