/*
 * Shows two report panels, local install records and history reports, and switches between them
 * with a radio group. onCreateView places both child fragments into their frames in one
 * transaction. It keeps the root view for reuse until onDestroy clears it. Which of the two frames
 * is visible decides the active panel and what onResume refreshes.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.evledex.mmassistantphone.R;

public class ReportTabFragment extends BaseAppFragment {

	private View rootView;
	private RadioGroup tabGroup;
	private View localReportView;
	private View historyReportView;
	private InstallRecordFragment localReportFragment;
	private HistoryReportFragment historyReportFragment;

	private void initViews() {
		tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tabs);
		localReportView = rootView.findViewById(R.id.fl_local_report);
		historyReportView = rootView.findViewById(R.id.fl_history_report);
		// Views must be found before the listener is set, since onTabChecked uses both frames.
		tabGroup.setOnCheckedChangeListener(new ReportTabCheckListener(this));
	}

	/**
	 * Choosing the local tab reloads its records every time; choosing the history tab only makes
	 * its frame visible.
	 */
	void onTabChecked(RadioGroup tabGroup, int checkId) {
		switch (checkId) {
		case R.id.rb_report:
			historyReportView.setVisibility(View.GONE);
			localReportView.setVisibility(View.VISIBLE);
			localReportFragment.reloadRecords();
			break;
		case R.id.rb_history_report:
			localReportView.setVisibility(View.GONE);
			historyReportView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void refreshItems() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is reused only while it still contains the local report frame; otherwise a
		// fresh layout and fresh child fragments are created.
		if (rootView != null
				&& rootView.findViewById(R.id.fl_local_report) != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
			return rootView;
		}
		rootView = inflater.inflate(R.layout.report_tab_fragment, null);
		initViews();
		localReportFragment = new InstallRecordFragment();
		historyReportFragment = new HistoryReportFragment();
		FragmentTransaction tr = getChildFragmentManager().beginTransaction();
		tr.replace(R.id.fl_local_report, localReportFragment);
		tr.replace(R.id.fl_history_report, historyReportFragment);
		tr.addToBackStack("report");
		tr.commit();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the visible panel is refreshed; the history fragment's onResume is called directly.
		if (localReportView.getVisibility() == View.VISIBLE) {
			localReportFragment.reloadRecords();
		}
		if (historyReportView.getVisibility() == View.VISIBLE) {
			historyReportFragment.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rootView = null;
	}
}
