/*
 * Opens QRCodeActivity for one app from the adapter's activity. Only the package name is passed,
 * under the extra key AppPackageName.
 */
package cn.evledex.mmassistantphone.adapter;

import android.content.Intent;
import android.view.View;

import cn.evledex.mmassistantphone.ui.QRCodeActivity;
import cn.evledex.mmcommon.model.AppInfo;

class QRCodeClickListener implements android.view.View.OnClickListener
{
	private final AppInfo appInfo;
	final AppExpandableListAdapter adapter;
	QRCodeClickListener(AppExpandableListAdapter adapter2, AppInfo appInfo2)
	{
		this.adapter = adapter2;
		this.appInfo = appInfo2;
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(adapter.activity, QRCodeActivity.class);
		intent.putExtra("AppPackageName", appInfo.getPackageName());
		adapter.activity.startActivity(intent);
	}	
}
