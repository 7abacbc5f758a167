/*
 * Negative-button handler for the delete confirmation dialog built by DownloadListAdapter3. It
 * only dismisses the dialog and leaves the download task as it is.
 */
package cn.evledex.mmassistantphone.adapter;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final DownloadListAdapter3 adapter;
	CancelDialogListener(DownloadListAdapter3 adapter) {
        this.adapter = adapter;
    }
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
