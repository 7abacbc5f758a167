/*
 * Pushes the eligible apps of one group to the connected phone as install tasks. An app qualifies
 * when its state is 0, its apk exists, and its package is not in the application's install list.
 * Each qualifying app is marked 99 and collected. The batch is then enqueued in one call, followed
 * by a redraw. Connect state -1 aborts with a toast.
 */
package cn.evledex.mmassistantphone.adapter;

import android.view.View;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.AppInfo;
import com.shell.adb.InstallTask;
import com.talrilio.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

class PushAllClickListener implements android.view.View.OnClickListener
{
	final AppExpandableListAdapter adapter;
	private final int position;
	PushAllClickListener(AppExpandableListAdapter adapter, int groupPosition)
	{
		this.adapter = adapter;
		this.position = groupPosition;
	}
	
	@Override
	public void onClick(View v)
	{
		int status = ((MMAssistantApplication) adapter.activity.getApplication()).mConnectState;
		if (status == -1) {
			Toast.makeText(adapter.activity, adapter.activity.getString(R.string.plz_connect_phone), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			List<AppInfo> apps = adapter.getAppsAt(position);
			ArrayList tasks = new ArrayList();
			List<AppInfo> clients = ((MMAssistantApplication) adapter.activity.getApplication()).getInstallApps();
			for (AppInfo app : apps) {
				if (app.getState() == 0 && app.getApkExist() != 0) {
					boolean flag = false;
					for (AppInfo client : clients) {
						if (client.getPackageName().equals(app.getPackageName())) {
							flag = true;
							break;
						}
					}
					if (!flag) {
						InstallTask task = new InstallTask(adapter.activity, app, new InstallCallback2(this, app));
						int taskLength = tasks.size();
						int sum = adapter.pushQueue.size();
						// The cap counts queued plus collected tasks. With 7 queued, three apps
						// are taken, and the fourth reaches 10 and stops the loop with a toast.
						// Apps already collected are still enqueued.
						if ((sum + taskLength) >= 10) {
							Toast.makeText(adapter.activity, "推送列表最多允许10个", Toast.LENGTH_LONG).show();
							break;
						}
						app.setState(99);
						tasks.add(task);
					}
				}
			}
			Logger.debug(AppExpandableListAdapter.TAG, "tasks size = " + tasks.size());
			if (tasks.size() > 0) {
				adapter.pushQueue.enqueueAll(tasks);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	
}
