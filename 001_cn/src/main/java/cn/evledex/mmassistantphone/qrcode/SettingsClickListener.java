/*
 * Opens the system application settings screen from promptInstall's dialog, which appears when
 * installing from unknown sources is off. helper.context must be an Activity, since it is cast to
 * one to start the activity for a result.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class SettingsClickListener implements DialogInterface.OnClickListener {
	final UpdateHelper helper;
	SettingsClickListener(UpdateHelper updateHelper){
		helper = updateHelper;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_SETTINGS");
		((Activity) helper.context).startActivityForResult(intent, 10);
	}
}
