/*
 * Positive-button handler of UpdateHelper.showUpdateDialog: it starts the download of the
 * VersionInfo the dialog was built for.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.content.DialogInterface;

import cn.evledex.mmcommon.model.VersionInfo;

class UpdateClickListener implements DialogInterface.OnClickListener {
	final UpdateHelper helper;
	private final VersionInfo info;
	UpdateClickListener(UpdateHelper updateHelper,VersionInfo info){
		this.helper = updateHelper;
		this.info = info;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		helper.startDownload(info);
	}
}
