package cn.evledex.mmassistantphone.adapter;

import android.view.View;

import cn.evledex.mmcommon.model.AppInfo;

/**
 * Takes a waiting or failed app off the install queue; the other lists can push it again.
 */
class CancelInstallListener implements View.OnClickListener {
	final InstallListAdapter adapter;
	private final AppInfo app;

	CancelInstallListener(InstallListAdapter adapter, AppInfo app) {
		this.adapter = adapter;
		this.app = app;
	}

	@Override
	public void onClick(View v) {
		if (adapter.shellInstaller.cancel(app)) {
			app.setState(0);
		}
	}
}
