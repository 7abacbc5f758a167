/*
 * Closes the delete confirmation with cancel, leaving the adapter's selection and the records
 * untouched.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
	final DeleteAllListener parent;

	CancelDeleteListener(DeleteAllListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
