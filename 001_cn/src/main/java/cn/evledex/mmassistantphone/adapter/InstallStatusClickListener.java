package cn.evledex.mmassistantphone.adapter;

import android.view.View;

import cn.evledex.mmcommon.model.AppInfo;

/**
 * A tap on the status of a failed install queues it again.
 */
class InstallStatusClickListener implements View.OnClickListener {
	final InstallListAdapter adapter;
	private final InstallViewHolder holder;
	private final AppInfo app;

	InstallStatusClickListener(InstallListAdapter adapter, InstallViewHolder holder, AppInfo app) {
		this.adapter = adapter;
		this.holder = holder;
		this.app = app;
	}

	@Override
	public void onClick(View v) {
		adapter.startInstall(holder, app);
	}
}
