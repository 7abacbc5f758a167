/*
 * Starts downloads for the apps in one group of the expandable list. It stops first when the
 * application reports offline or no network is available. Apps with a file size of zero or less
 * are skipped with a toast. Apps already downloading (state 10), already having an apk, or found
 * in the download queue by URL or package name are skipped silently. The rest go to installRemote,
 * and one redraw follows the loop.
 */
package cn.evledex.mmassistantphone.adapter;

import android.view.View;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.ui.MainTabHostActivity;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadInfo;
import com.talrilio.util.network.NetworkUtils2;

import java.util.List;

class DownloadAllClickListener implements android.view.View.OnClickListener
{
	final AppExpandableListAdapter adapter;
	private final int position;
	DownloadAllClickListener(AppExpandableListAdapter adapter, int groupPosition)
	{
		super();
		this.adapter = adapter;
		this.position = groupPosition;
	}
	
	@Override
	public void onClick(View v)
	{
		MMAssistantApplication application = (MMAssistantApplication) adapter.activity.getApplicationContext(); 
		if (application.checkOffiline()) {
			return;	
		}
		if (!NetworkUtils2.isNetworkAvailable(adapter.activity)) {
			Toast.makeText(adapter.activity, "网络不可用,无法下载", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			List<AppInfo> apps = adapter.getAppsAt(position);
			for (AppInfo app : apps) {
				if (app.getFileSize() <= 0) {
					Toast.makeText(adapter.activity, "应用 "+app.getAppName()+"文件出现问题，暂不能下载！", Toast.LENGTH_SHORT).show();
					continue;
				}
				if (app.getState() == 10 || app.getApkExist() != 0) {
					continue;
				}	
				boolean isDownload = false; 
				// 查看下载队列
				List<DownloadInfo> infos = MainTabHostActivity.getInstallRecordManager().getDownloads();
				if(infos != null && infos.size() > 0){
					for(DownloadInfo info : infos){
						if(info.getAppInfo().getDownloadUrl().equals(app.getDownloadUrl()) || info.getAppInfo().getPackageName().equals(app.getPackageName())){
							isDownload = true;
							break;
						}
					}
				}
				if (isDownload) {
					continue;
				}
				adapter.installRemote(app);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
