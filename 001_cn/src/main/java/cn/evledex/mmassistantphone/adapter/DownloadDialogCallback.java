/*
 * Links the mobile-data download confirmation to the adapter: confirming calls downloadApp for the
 * app captured when the row's button was tapped.
 */
package cn.evledex.mmassistantphone.adapter;

import cn.evledex.mmassistantphone.dialog.DialogCallback;
import cn.evledex.mmcommon.model.AppInfo;

class DownloadDialogCallback implements DialogCallback
{
	final ActionClickListener parent;
	private final AppInfo appInfo;
	DownloadDialogCallback(ActionClickListener parent, AppInfo appInfo)
	{
		this.parent = parent;
		this.appInfo = appInfo;
	}
	
	@Override
	public void onConfirm()
	{
		parent.adapter.downloadApp(appInfo);
	}
	
}
