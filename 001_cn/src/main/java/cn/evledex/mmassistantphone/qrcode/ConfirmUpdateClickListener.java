/*
 * Positive-button handler of CheckVersionTask's update prompt: it starts the download of the
 * VersionInfo captured when the dialog was built, through the task's UpdateHelper.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.content.DialogInterface;

import cn.evledex.mmcommon.model.VersionInfo;

class ConfirmUpdateClickListener implements DialogInterface.OnClickListener {
	final CheckVersionTask task;
	private final VersionInfo info;
	ConfirmUpdateClickListener(CheckVersionTask checkVersionTask, VersionInfo info){
		this.task = checkVersionTask;
		this.info = info;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.helper.startDownload(info);
	}
}
