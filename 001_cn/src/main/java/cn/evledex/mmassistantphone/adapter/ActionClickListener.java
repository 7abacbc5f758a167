/*
 * Handles a tap on a list row's main button, choosing the action from the button's current label.
 * A 下载 (download) label downloads directly on Wi-Fi, asks for confirmation on mobile data, and
 * shows a toast when neither network is connected. Any other label asks the adapter to push the
 * app.
 */
package cn.evledex.mmassistantphone.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.dialog.DownloadDialog;
import cn.evledex.mmcommon.model.AppInfo;
import com.talrilio.util.network.NetworkUtils2;

class ActionClickListener implements android.view.View.OnClickListener
{
	final AppListAdapter2 adapter;
	private final AppInfo appInfo;
	
	ActionClickListener(AppListAdapter2 adapter, AppInfo appInfo)
	{
		this.adapter = adapter;
		this.appInfo = appInfo;
	}
	
	@Override
	public void onClick(View v)
	{
		Button button = (Button) v;
		if (button.getText().equals("下载")) {
			if (!NetworkUtils2.isWifiConnected(adapter.activity)) {
				if(NetworkUtils2.isMobileConnected(adapter.activity)){
					 DownloadDialog ddl = new DownloadDialog(adapter.activity, R.style.dl_dialog);
					 ddl.show();
					 
					 // Confirming the dialog runs the same downloadApp call as the Wi-Fi branch,
					 // for the app captured with this listener.
					 ddl.setCallback(new DownloadDialogCallback(this, appInfo));
				}else {
					Toast.makeText(adapter.activity, "网络不可用,无法下载", Toast.LENGTH_SHORT).show();
				}
			} else {
				adapter.downloadApp(appInfo);
			}
		} else {
			AppListAdapter2.requestPush(adapter, appInfo);
		}
	}
	
	
}
