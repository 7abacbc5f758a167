package cn.evledex.mmassistantphone.apps;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.DownloadListAdapter3;
import cn.evledex.mmassistantphone.ui.MainTabHostActivity;

/**
 * 下载列表: the running, waiting, paused and failed downloads. The rows are the host's shared
 * download queue, which the host's receiver fills from the download broadcasts; this page's
 * DownloadReceiver updates the visible rows.
 */
public class DownloadListFragment2 extends BaseAppFragment implements CompoundButton.OnCheckedChangeListener {
	static final String TAG = DownloadListFragment2.class.getSimpleName();

	DownloadListAdapter3 adapter;
	ListView listView;
	View headerLayout;
	View emptyLayout;
	View emptyView;
	View bottomBar;
	CheckBox checkAll;

	private View rootView;
	private DownloadReceiver downloadReceiver;

	public static DownloadListFragment2 newInstance(Bundle args) {
		DownloadListFragment2 f = new DownloadListFragment2();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadReceiver = new DownloadReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.evledex.mmassistantphone.DownloadReceiver");
		filter.addAction("cn.evledex.mmassistantphone.DownloadReceiver.nothing");
		activity.registerReceiver(downloadReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		} else {
			rootView = inflater.inflate(R.layout.download_list_fragment, null);
			headerLayout = rootView.findViewById(R.id.download_header_layout);
			checkAll = (CheckBox) rootView.findViewById(R.id.ck_all);
			listView = (ListView) rootView.findViewById(R.id.download_list);
			emptyLayout = rootView.findViewById(R.id.download_list_empty_layout);
			emptyView = emptyLayout;
			bottomBar = rootView.findViewById(R.id.download_bottom_bar);
			adapter = MainTabHostActivity.getInstallRecordManager();
			listView.setAdapter(adapter);
			checkAll.setOnCheckedChangeListener(this);
			rootView.findViewById(R.id.btn_clear_all).setOnClickListener(new ClearAllClickListener(this));
		}
		return rootView;
	}

	/**
	 * Shows the list or the empty layout. It asks isEmpty, not getCount, because getCount sends
	 * the "nothing" broadcast that calls this again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		boolean empty = adapter.isEmpty();
		headerLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		bottomBar.setVisibility(empty ? View.GONE : View.VISIBLE);
		emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			adapter.selectAll();
		} else {
			adapter.clearChecked();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(downloadReceiver);
	}
}
