/*
 * Handles the download dialog's cancel button: it closes the dialog and raises helper.cancelled,
 * which stops ApkDownloadTask's copy loop and its install prompt.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final UpdateHelper helper;
	CancelClickListener(UpdateHelper updateHelper){
		helper = updateHelper;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		helper.cancelled = true;
	}
}
