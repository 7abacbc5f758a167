/*
 * Backs a list of download rows with DownloadInfo entries, each pairing an AppInfo with a map of
 * download fields, plus a separate checkedDownloads selection that CheckedChangeListener edits.
 * Every lookup matches entries by AppInfo.equals and acts on the first match. Row buttons go
 * through ItemButtonClickListener2, which calls the bound download service or this adapter's
 * confirmDelete. Confirming that dialog calls removeDownload, which deletes the service task
 * before dropping the row. Bulk pause, resume and stop go straight to the service and leave the
 * list unchanged.
 */
package cn.evledex.mmassistantphone.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.service.DownloadServiceConnection;
import cn.evledex.mmassistantphone.viewholder.AppViewHolder;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadInfo;
import cn.evledex.mmcommon.storage.StoragePaths;
import com.talrilio.util.image.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadListAdapter3 extends BaseAdapter {

	Activity activity;
	private ImageLoader imageLoader;
	/**
	 * The displayed rows in order; getItem and getItemId both use positions in this list.
	 */
	private ArrayList<DownloadInfo> downloads;
	/**
	 * Package-private so CheckedChangeListener can edit it, and getView reads it to set each
	 * checkbox. The removal methods never prune it, so it can still hold entries that have left
	 * downloads.
	 */
	ArrayList<DownloadInfo> checkedDownloads;

	public DownloadListAdapter3(Activity activity) {
		this.activity = activity;
		downloads = new ArrayList<DownloadInfo>();
		checkedDownloads = new ArrayList<DownloadInfo>();
		imageLoader = ImageLoader.getInstance(StoragePaths.appIconDir);
	}
	
	
	public ArrayList<DownloadInfo> getDownloads() {
		return downloads;
	}

	/**
	 * Stores the argument and the new field map in the first entry whose AppInfo equals it, and
	 * ignores unmatched input. No redraw is requested, so refresh() or a notify is needed to show
	 * the change.
	 */
	public void updateDownload(AppInfo appInfo, HashMap<Integer, String> value) {
		Iterator<DownloadInfo> iterator = downloads.iterator();
		DownloadInfo item = null;
		while (iterator.hasNext()) {
			item = iterator.next();
			if (item.getAppInfo().equals(appInfo)) {
				item.setAppInfo(appInfo);
				item.setDownload(value);
				break;
			}
		}
	}

	/**
	 * Adds a row only when no entry equals appInfo, so repeated calls do nothing. The map is
	 * seeded with the download URL, four empty fields and the pause flag as text, e.g. "true" for
	 * a paused task.
	 */
	public void addDownload(AppInfo appInfo, boolean isPause) {
		if (!containsApp(appInfo)) {
			String start = String.valueOf(isPause);
			HashMap<Integer, String> map = AppViewHolder.toMap(appInfo.getDownloadUrl(), "", "", "", "", start);
			downloads.add(new DownloadInfo(appInfo, map));
			notifyDataSetChanged();
		}
	}

	public boolean containsApp(AppInfo appInfo) {
		Iterator<DownloadInfo> iterator = downloads.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getAppInfo().equals(appInfo)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empties the rows without notifying the view and without touching checkedDownloads.
	 */
	public void clearList() {
		downloads.clear();
	}

	/**
	 * If no row matches, nothing is sent to the service. A RemoteException from deleteTask is only
	 * printed, and the row is still removed locally and the view redrawn.
	 */
	public void removeDownload(AppInfo app) {
		int index = -1;
		for (int i = 0; i < downloads.size(); i++) {
			if (downloads.get(i).getAppInfo().equals(app)) {
				index = i;
				break;
			}
		}
		if (index > -1) {
			try {
				DownloadServiceConnection.getInstance(activity).getService().deleteTask(app);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			downloads.remove(index);
			notifyDataSetChanged();
		}
	}

	/**
	 * 全选
	 */
	public void selectAll() {
		// Clearing first avoids duplicate entries when some rows were already checked.
		checkedDownloads.clear();
		checkedDownloads.addAll(downloads);
		notifyDataSetChanged();
	}

	/**
	 * 从列表中删除
	 */
	public void removeFromList(AppInfo app) {
		// Unlike removeDownload, this drops the row without asking the service to delete its task.
		// It redraws even when no row matched.
		int index = -1;
		for (int i = 0; i < downloads.size(); i++) {
			if (downloads.get(i).getAppInfo().equals(app)) {
				index = i;
				break;
			}
		}
		if (index > -1) {
			downloads.remove(index);
		}
		notifyDataSetChanged();
	}

	/**
	 * 取消全选
	 */
	public void clearChecked() {
		checkedDownloads.clear();
		notifyDataSetChanged();
	}

	/**
	 * Replaces only the AppInfo of the first equal entry and keeps its download map. Like
	 * updateDownload, it does not redraw.
	 */
	public void updateAppInfo(AppInfo appInfo) {
		Iterator<DownloadInfo> iterator = downloads.iterator();
		DownloadInfo item = null;
		while (iterator.hasNext()) {
			item = iterator.next();
			if (item.getAppInfo().equals(appInfo)) {
				item.setAppInfo(appInfo);
				break;
			}
		}
	}

	public void pauseAll() {
		// The empty-list toast does not return early, so the service pauseAll call is still made
		// when there are no rows.
		if (downloads.size() <= 0) {
			Toast.makeText(activity, "没有下载任务", Toast.LENGTH_LONG).show();
		}
		try {
			DownloadServiceConnection.getInstance(activity).getService().pauseAll();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void startAll() {
		// Same pattern as pauseAll: a toast when empty, then resumeAll on the service regardless.
		if (downloads.size() <= 0) {
			Toast.makeText(activity, "没有下载任务", Toast.LENGTH_LONG).show();
		}
		try {
			DownloadServiceConnection.getInstance(activity).getService().resumeAll();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void cancelAll() {
		// Same pattern again, but it ends with stopAll on the service.
		if (downloads.size() <= 0) {
			Toast.makeText(activity, "没有下载任务", Toast.LENGTH_LONG).show();
		}
		try {
			DownloadServiceConnection.getInstance(activity).getService().stopAll();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used by the redownload path in ItemButtonClickListener2. It asks the service to
	 * retryDownload the app and lets RemoteException reach the caller.
	 */
	final void cancelTask(AppInfo appInfo) throws RemoteException {
		DownloadServiceConnection.getInstance(activity).getService().retryDownload(appInfo);
	}

	final void confirmDelete(AppInfo appInfo) {
		// Only the positive button leads to removeDownload; the negative one just cancels the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("是否删除当前任务：" + appInfo.getAppName());
		builder.setPositiveButton(R.string.ok, new DeleteConfirmListener3(this, appInfo));
		builder.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
		builder.create().show();
	}

	@Override
	public int getCount() {
		// The broadcast is sent on every count query while the list is empty, not only once.
		if (downloads.size() <= 0) {
			Intent intent = new Intent("cn.evledex.mmassistantphone.DownloadReceiver.nothing");
			activity.sendBroadcast(intent);
		}
		return downloads.size();
	}

	@Override
	public Object getItem(int position) {
		return downloads.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.download_list_item, null);
			holder = new AppViewHolder(convertView);
			// The holder is kept on the app_control_layout child because the root view's tag is
			// overwritten below with the package name.
			convertView.findViewById(R.id.app_control_layout).setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.findViewById(R.id.app_control_layout).getTag();
		}

		DownloadInfo downloadItem = (DownloadInfo) getItem(position);
		AppInfo app = downloadItem.getAppInfo();
		HashMap<Integer, String> appDownload = downloadItem.getDownload();

		// Each bind replaces the tag, so a recycled row never keeps the previous row's package
		// name.
		convertView.setTag(app.getPackageName());

		holder.bindData(app, appDownload);

		// The old listener is detached first, so that setChecked on a recycled row does not add or
		// remove the previous item in checkedDownloads.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(checkedDownloads.contains(downloadItem));
		holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, downloadItem));

		holder.icon.setTag(app.getIconUrl());
		// A failed icon load only prints the IOException; the row is still bound.
		try {
			imageLoader.loadImage(activity, app.getIconUrl(), holder.icon);
		} catch (IOException e) {
			e.printStackTrace();
		}
		holder.nameText.setText(app.getAppName());

		// New listeners are created on each bind so that recycled buttons act on this row's app
		// and holder; each one dispatches by view id.
		holder.continueButton.setOnClickListener(new ItemButtonClickListener2(this, app, holder));
		holder.pauseButton.setOnClickListener(new ItemButtonClickListener2(this, app, holder));
		holder.deleteButton.setOnClickListener(new ItemButtonClickListener2(this, app, holder));
		holder.statusText.setOnClickListener(new ItemButtonClickListener2(this, app, holder));
		holder.deleteButton2.setOnClickListener(new ItemButtonClickListener2(this, app, holder));

		return convertView;
	}

	/**
	 * Clears both rows and selection without redrawing; release relies on this.
	 */
	public void clearAll() {
		this.downloads.clear();
		this.checkedDownloads.clear();
	}

	/**
	 * Redraws the list on the UI thread, so it may be called from a worker thread.
	 */
	public void refresh() {
		// notifyDataSetChanged is posted through the activity so that it runs on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Drops every row when the owning activity goes away.
	 */
	public void release() {
		clearAll();
	}

	@Override
	public boolean isEmpty() {
		// Decided straight from downloads; unlike getCount, it sends no broadcast.
		if (this.downloads.size() <= 0) {
			return true;
		}
		return false;
	}
}
