/*
 * Handles each clickable view in a download row by dispatching on its view id. Continue and pause
 * go to the bound download service, either delete button opens the adapter's confirmation dialog,
 * and the status text may start a redownload. A single RemoteException catch covers every service
 * call and only prints the error.
 */
package cn.evledex.mmassistantphone.adapter;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.service.DownloadServiceConnection;
import cn.evledex.mmassistantphone.viewholder.AppViewHolder;
import cn.evledex.mmcommon.model.AppInfo;
import com.talrilio.util.log.Logger;

class ItemButtonClickListener2 implements View.OnClickListener {
	final DownloadListAdapter3 adapter;
	private AppInfo appInfo;
	private AppViewHolder holder;

	public ItemButtonClickListener2(DownloadListAdapter3 adapter,AppInfo appInfo, AppViewHolder holder) {
		this.adapter = adapter;
		this.appInfo = appInfo;
		this.holder = holder;
	}

	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_continue:
				DownloadServiceConnection.getInstance(adapter.activity).getService().resumeDownload(appInfo);
				break;
			case R.id.btn_pause:
				DownloadServiceConnection.getInstance(adapter.activity).getService().pauseDownload(appInfo);
				break;
			case R.id.btn_delete:
			case R.id.btn_delete2:
				adapter.confirmDelete(appInfo);
				break;
			case R.id.app_status:
				/* 重新下载 */
				Log.d("hhd", "app_status");
				TextView textView = (TextView) v;
				// Redownload runs only when the status text reads exactly this string, the app is
				// not offline and fileSize is positive. A zero or negative size shows a toast
				// instead, and when offline nothing happens.
				if (textView.getText().equals("重新下载")) {
					Logger.log("DownloadListAdapter", "$$redownload" + appInfo.appName);
					boolean isOffline = ((MMAssistantApplication) adapter.activity.getApplicationContext()).checkOffiline();
					if (!isOffline) {
						if (appInfo.fileSize <= 0) {
							Toast.makeText(adapter.activity, "应用包出现问题，暂不能下载！", Toast.LENGTH_SHORT).show();
						} else {
							adapter.cancelTask(appInfo);
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
