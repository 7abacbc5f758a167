/*
 * Mirrors the select-all checkbox onto the adapter: checking selects every row and unchecking
 * clears the selection, including when ConfirmDeleteListener unchecks it.
 */
package cn.evledex.mmassistantphone.apps;

import android.widget.CompoundButton;

class CheckAllListener implements CompoundButton.OnCheckedChangeListener {
	final CompleteFragment fragment;

	CheckAllListener(CompleteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			fragment.adapter.selectAll();
		} else {
			fragment.adapter.clearSelection();
		}
	}
}
