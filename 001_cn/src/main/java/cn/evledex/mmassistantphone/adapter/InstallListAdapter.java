/*
 * Shows apps awaiting install, where each row's AppInfo state code picks the status text and
 * whether cancel is visible. startInstall marks an app as waiting and wraps it in an InstallTask
 * with an InstallCallback. It redraws only if the shared TaskQueue accepts the task.
 * CancelInstallListener and InstallStatusClickListener are rebuilt on each bind with this adapter
 * and the row's AppInfo. createTask builds a TransferSendTask wired to InstallRefreshListener but
 * does not run it.
 */
package cn.evledex.mmassistantphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.storage.StoragePaths;
import com.shell.adb.InstallTask;
import com.shell.adb.TaskQueue;
import cn.evledex.mmcommon.common.ApkFileHelper;
import com.talrilio.util.image.ImageLoader;
import cn.evledex.mmassistantphone.upload.TransferSendTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用安装列表Adapter
 */
public class InstallListAdapter extends BaseAdapter{

	static final String TAG = InstallListAdapter.class.getSimpleName();

	Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Starts empty so that a null constructor argument still yields zero rows.
	 */
	private List<AppInfo> appList=new ArrayList<AppInfo>();
	
	InstallRecordDAO installer;
	TaskQueue shellInstaller;

	public InstallListAdapter(Context context ,List<AppInfo> appList) {
		this.context = context;
		// A non-null list is kept by reference, so changes the caller later makes to it show after
		// the next notify.
		if(appList!=null){
			this.appList = appList;
		}
		inflater = LayoutInflater.from(this.context);
		installer = new InstallRecordDAO(context);
		shellInstaller = TaskQueue.getInstance();
		imageLoader = ImageLoader.getInstance(StoragePaths.appIconDir);
	}
	
	/**
	 * A null list keeps the current rows, but the view is still redrawn.
	 */
	public void setData(List<AppInfo> appList){
		if(appList!=null){
			this.appList = appList;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 直接启动安装
	 * 
	 */
	void startInstall(InstallViewHolder holder,AppInfo app){
		/* 任务队列发生变化，要更新显示状态 */
		app.setState(99);
		// getView draws state 99 like state 0, with wait text and a visible cancel button. The
		// text is also set here so the row shows it before any redraw.
		holder.statusText.setText(R.string.install_app_wait);
		holder.statusText.setEnabled(false);
		
		/*创建执行任务，并放入执行队列*/
		InstallTask task = new InstallTask(context,app,
				new InstallCallback(this,app));
		
		// The list is redrawn only when enqueue reports success. Otherwise the wait text set
		// directly above stays.
		if (shellInstaller.enqueue(task)) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 创建传输任务
	 */
	TransferSendTask createTask(AppInfo appInfo, String path) {
		// The task is only built and returned here; running it is left to the caller.
		TransferSendTask transfer = new TransferSendTask(context, appInfo, path,
				new InstallRefreshListener(this));
		return transfer;
	}

	public int getCount() {
		return appList.size();
	}

	public Object getItem(int position) {
		return appList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		InstallViewHolder holder;
		// The holder is stored in the root view's tag so that recycled rows skip the findViewById
		// calls.
		if (convertView == null) {
			holder = new InstallViewHolder();
			convertView = inflater.inflate(R.layout.install_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
			holder.versionText = (TextView) convertView.findViewById(R.id.tvVersion);
			holder.sizeText = (TextView) convertView.findViewById(R.id.tvSize);
			holder.statusText = (TextView) convertView.findViewById(R.id.install_app_status);
			holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
			convertView.setTag(holder);
		} else {
			holder = (InstallViewHolder) convertView.getTag();
		}
		
		AppInfo appInfo = (AppInfo) getItem(position);
		try {
			// A remote icon URL wins over a local image path. With neither, no load happens and a
			// recycled row keeps its earlier image.
			if (appInfo.getIconUrl() != null) {
				holder.icon.setTag(appInfo.getIconUrl());
				imageLoader.loadImage(context, appInfo.getIconUrl(), holder.icon);
			} else if (appInfo.getLocalImagePath() != null) {
				holder.icon.setTag(appInfo.getLocalImagePath());
				imageLoader.loadLocalImage(context, appInfo.getLocalImagePath(), holder.icon);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String name = appInfo.getAppName();
		// Names over ten characters are cut to ten plus "..", e.g. "ABCDEFGHIJKL" becomes
		// "ABCDEFGHIJ..".
		if (name.length() > 10) {
			name = name.substring(0, 10) + "..";
		}
		holder.nameText.setText(name);
		holder.versionText.setText("版本 " + appInfo.getVersionName());
		holder.sizeText.setText("大小 " + ApkFileHelper.formatFileSize(appInfo.getFileSize()));

		// Only state 3 leaves the status text enabled for clicks. Codes other than 0, 1, 2, 3 and
		// 99 match no case, so a recycled row keeps the previous row's text and cancel visibility.
		switch (appInfo.getState()) {
		case 0:
		case 99:
			holder.statusText.setEnabled(false);
			holder.statusText.setText(R.string.install_app_wait);
			holder.cancelButton.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.statusText.setEnabled(false);
			holder.statusText.setText(R.string.install_app_doing);
			holder.cancelButton.setVisibility(View.INVISIBLE);
			break;
		case 2:
			holder.statusText.setEnabled(false);
			holder.statusText.setText(R.string.install_app_success);
			holder.cancelButton.setVisibility(View.INVISIBLE);
			break;
		case 3:
			holder.statusText.setEnabled(true);
			holder.statusText.setText(R.string.install_app_fail);
			holder.cancelButton.setVisibility(View.VISIBLE);
			break;
		}
		// Rebuilt on each bind so that the listeners act on this row's AppInfo rather than a
		// recycled one.
		holder.cancelButton.setOnClickListener(new CancelInstallListener(this, appInfo));
		holder.statusText.setOnClickListener(new InstallStatusClickListener(this,holder,appInfo));
		return convertView;
	}
}
