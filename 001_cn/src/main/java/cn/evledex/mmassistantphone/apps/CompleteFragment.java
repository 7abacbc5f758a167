/*
 * Shows download records with exist-status 2 or 1 in a list with duplicates removed, and offers
 * select-all, delete-selected and CSV export. The checkbox and buttons get small listener classes
 * that reach back into the package-private adapter and checkAll fields. DownloadReceiver3 is
 * registered in onCreate and unregistered in onDestroy, and it reloads the data on download
 * broadcasts. onResume reloads the data and redraws the list.
 */
package cn.evledex.mmassistantphone.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.DownloadListAdapter2;
import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.model.DownloadRecord;
import com.talrilio.util.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompleteFragment extends BaseAppFragment {
	private static final String TAG = CompleteFragment.class.getSimpleName();
	private View contentView;
	CheckBox checkAll;
	private Button deleteAllButton, exportButton;
	private ListView listView;

	DownloadListAdapter2 adapter;

	private DownloadRecordDAO2 recordStore;

	private DownloadReceiver3 downloadReceiver;

	/**
	 * Keeps the first of each group of records that are equal under equals, in query order; e.g.
	 * A, B, A' with A' equal to A gives A, B. Duplicates are also removed from the queried list,
	 * but only the new list is returned. Each contains call scans the result, so the cost grows
	 * with the square of the count.
	 */
	final List<DownloadRecord> getDistinctRecords() {
		List<DownloadRecord> records = recordStore.findByExistStatus(new Integer[] { 2, 1 });
		List<DownloadRecord> distinctRecords = new ArrayList<DownloadRecord>();
		DownloadRecord record;
		for (Iterator<DownloadRecord> iterator = records.iterator(); iterator.hasNext();) {
			record = iterator.next();
			if (distinctRecords.contains(record)) {
				iterator.remove();
			} else {
				distinctRecords.add(record);
			}
		}
		return distinctRecords;
	}

	public static CompleteFragment newInstance(Bundle args) {
		CompleteFragment f = new CompleteFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void refreshItems() {
	}

	/**
	 * Does nothing until onCreateView has created the adapter.
	 */
	public void refreshList() {
		if (adapter != null) {
			adapter.setData(getDistinctRecords());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "SubCategoryFragment onCreateView", true);

		// The view is built once and reused. On later calls it is detached from its old parent so
		// it can be attached again, and the existing adapter and listeners stay in place.
		if (contentView != null) {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			parent.removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.complete_fragment, null);
			checkAll = (CheckBox) contentView.findViewById(R.id.ck_all);
			deleteAllButton = (Button) contentView.findViewById(R.id.btn_delete_all);
			exportButton = (Button) contentView.findViewById(R.id.btn_export);
			listView = (ListView) contentView.findViewById(R.id.complete_list);
			recordStore = new DownloadRecordDAO2(activity);
			adapter = new DownloadListAdapter2(activity, this);
			listView.setAdapter(adapter);
			listView.setEmptyView(contentView.findViewById(R.id.cdl_list_empty_layout));
			adapter.setData(getDistinctRecords());

			checkAll.setOnCheckedChangeListener(new CheckAllListener(this));
			deleteAllButton.setOnClickListener(new DeleteAllListener(this));
			exportButton.setOnClickListener(new ExportClickListener2(this));
		}

		return contentView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// For request code 120, a canceled result reloads the installed-app list and redraws the
		// rows against it.
		case 120:
			if (resultCode == Activity.RESULT_CANCELED) {
				MMAssistantApplication.reloadLocalInstalledApps();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		// Registered here and unregistered in onDestroy, so broadcasts keep arriving while the
		// view is destroyed and recreated.
		downloadReceiver = new DownloadReceiver3(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.evledex.mmassistantphone.DownloadReceiver");
		activity.registerReceiver(downloadReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(downloadReceiver);
	}
}
