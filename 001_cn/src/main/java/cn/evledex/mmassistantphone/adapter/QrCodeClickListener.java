/*
 * Opens QRCodeActivity for the app given to this listener, passing its package name as the
 * "AppPackageName" extra. The app is fixed when the listener is built, so nothing is read from the
 * clicked view.
 */
package cn.evledex.mmassistantphone.adapter;

import android.content.Intent;
import android.view.View;

import cn.evledex.mmassistantphone.ui.QRCodeActivity;
import cn.evledex.mmcommon.model.AppInfo;

class QrCodeClickListener implements View.OnClickListener {
	final AppListAdapter2 adapter;
	private final AppInfo appInfo;

	QrCodeClickListener(AppListAdapter2 adapter, AppInfo aif) {
		this.adapter = adapter;
		appInfo = aif;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.activity, QRCodeActivity.class);
		intent.putExtra("AppPackageName", appInfo.getPackageName());
		adapter.activity.startActivity(intent);
	}
}
