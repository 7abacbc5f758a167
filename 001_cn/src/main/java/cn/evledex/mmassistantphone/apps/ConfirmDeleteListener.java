/*
 * Deletes the adapter's selected records, then unchecks select-all; if the box was checked, that
 * fires CheckAllListener, which clears the selection.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final DeleteAllListener parent;

	ConfirmDeleteListener(DeleteAllListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.fragment.adapter.deleteSelected();
		parent.fragment.checkAll.setChecked(false);
	}
}
