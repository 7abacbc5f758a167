/*
 * Forwards each radio group selection change to ReportTabFragment.onTabChecked, which switches
 * between the local and history report panels.
 */
package cn.evledex.mmassistantphone.apps;

import android.widget.RadioGroup;

class ReportTabCheckListener implements RadioGroup.OnCheckedChangeListener {

	final ReportTabFragment parent;

	ReportTabCheckListener(ReportTabFragment parent) {
		this.parent = parent;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		parent.onTabChecked(group, checkedId);
	}

}
