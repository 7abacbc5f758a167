/*
 * Backs a two-level expandable list in which each group is one AppBundle key of an
 * insertion-ordered map and its children are that bundle's AppInfo list. getGroupView and
 * getChildView build the rows and attach small listener objects that call back into this adapter's
 * package-private methods and fields. Each action changes AppInfo state or shared application
 * lists and then calls notifyDataSetChanged, so the next redraw derives button labels and colours
 * from that state. Pushes go through the shared TaskQueue, which this adapter caps at 10 queued
 * tasks. Callers fill the map through putApps or setBundleMap.
 */
package cn.evledex.mmassistantphone.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.ui.MainTabHostActivity;
import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadInfo;
import cn.evledex.mmcommon.model.DownloadRecord;
import cn.evledex.mmcommon.storage.StoragePaths;
import cn.evledex.mmcommon.common.ApkFileHelper;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmassistantphone.upload.TransferSendTask;
import cn.evledex.mmassistantphone.service.DownloadServiceConnection;
import com.shell.adb.InstallTask;
import com.shell.adb.TaskQueue;
import com.talrilio.util.image.ImageLoader;
import com.talrilio.util.log.Logger;
import com.talrilio.util.text.StringUtils;
import com.talrilio.util.app.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Host activity; the listener classes in this package reach it directly for dialogs, toasts
	 * and the application object.
	 */
	Activity activity;
	private LayoutInflater inflater;
	private ExpandableListView listView;
	InstallRecordDAO installDao;
	private ImageLoader imageLoader;
	/**
	 * Group order is the map's insertion order, so group position i is the i-th inserted bundle,
	 * and position lookups walk the key set.
	 */
	private LinkedHashMap<AppBundle, ArrayList<AppInfo>> bundleMap;
	protected static final String TAG = AppExpandableListAdapter.class
			.getSimpleName();
	/**
	 * Used by the delete-confirm listeners to reset an app's stored APK state.
	 */
	AppDataManager downloadDao;
	/**
	 * Used by the delete-confirm listeners to remove download records by app id.
	 */
	DownloadRecordDAO2 downloadRecordDao;
	private Fragment fragment;
	/**
	 * Shared singleton push queue; pushApp refuses to add a task once it holds 10.
	 */
	TaskQueue pushQueue;

	public AppExpandableListAdapter(Activity context, Fragment fragment,
			ExpandableListView listView) {
		this.activity = context;
		this.listView = listView;
		this.fragment = fragment;
		pushQueue = TaskQueue.getInstance();
		inflater = LayoutInflater.from(this.activity);
		this.installDao = new InstallRecordDAO(this.activity);
		imageLoader = ImageLoader.getInstance(StoragePaths.appIconDir);
		bundleMap = new LinkedHashMap<AppBundle, ArrayList<AppInfo>>();
		downloadDao = new AppDataManager(this.activity);
		downloadRecordDao = new DownloadRecordDAO2(this.activity);
	}
	
	/**
	 * Called by InstallResultListener after a successful push; the task reports back to a
	 * MessageReceiver bound to this adapter.
	 */
	TransferSendTask newInstallTask(AppInfo appInfo, String workId) {
		return new TransferSendTask(activity, appInfo, workId,
				new MessageReceiver(this));
	}

	void toggleGroup(int groupPosition) {
		if (listView.isGroupExpanded(groupPosition)) {
			listView.collapseGroup(groupPosition);
		} else {
			listView.expandGroup(groupPosition);
		}
	}

	/**
	 * Queues a download with the remote download service only when the application reports it is
	 * online; when offline the call does nothing and shows nothing.
	 */
	void installRemote(AppInfo appInfo) {
		MMAssistantApplication context = (MMAssistantApplication) activity
				.getApplicationContext();
		boolean isOffiline = context.checkOffiline();
		if (!isOffiline) {
			try {
				DownloadServiceConnection.getInstance(activity).getService().addTask(appInfo);
				// The state is set only after addTask returns. A RemoteException leaves it unchanged
				// and only logs.
				appInfo.setState(10);
				notifyDataSetChanged();

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Launches the app through its launch intent; a package with no launch intent is silently
	 * ignored.
	 */
	void openApp(AppInfo appInfo) {
		if (PackageUtils.isInstalled(activity, appInfo.getPackageName())) {
			Intent i = activity.getPackageManager()
					.getLaunchIntentForPackage(appInfo.getPackageName());
			if (i != null) {
				activity.startActivity(i);
			}
		} else {

			Toast.makeText(activity, "此应用已经删除请重新安装!",
					Toast.LENGTH_LONG).show();
			// Dropping the package from the local-installed map makes the next redraw relabel or
			// hide the row's action button.
			MMAssistantApplication.getLocalInstalledApps().remove(
					appInfo.getPackageName());
			notifyDataSetChanged();
		}
	}

	private ColorStateList getColor(int resourceId) {
		return activity.getResources().getColorStateList(resourceId);
	}

	/**
	 * Compares dotted version strings part by part, padding the shorter one with "0" parts;
	 * numeric parts compare as longs, other parts case-insensitively as text. Examples: "1.2" vs
	 * "1.10" gives -1 because 2 < 10; "1.0" vs "1" gives 0; "" vs "1.2" gives a negative result
	 * because "" fails to parse and sorts before "1".
	 */
	public static int compareVersionNames(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c;
			try {
				long lx = Long.parseLong(x);
				long ly = Long.parseLong(y);
				c = lx < ly ? -1 : (lx == ly ? 0 : 1);
			} catch (NumberFormatException e) {
				c = x.compareToIgnoreCase(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Hands the APK at the AppInfo's path to the system installer through an ACTION_VIEW intent
	 * with the APK MIME type. It is started from the fragment with request code 120, so the result
	 * goes to the fragment's onActivityResult.
	 */
	void installLocalApk(AppInfo appInfo) {
		Logger.log(TAG, "install to local, path = " + appInfo.getPath());
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(new File(appInfo.getPath())),
				"application/vnd.android.package-archive");
		fragment.startActivityForResult(it, 120);
	}

	/**
	 * A connect state of -1 only shows the connect-phone prompt. Otherwise the app is queued for a
	 * push install whose result goes to InstallResultListener. The row then shows state 99 as
	 * "等待推送" until the task reports back.
	 */
	void pushApp(AppInfo appInfo) {
		if (((MMAssistantApplication) activity.getApplication()).mConnectState == -1) {
			Toast.makeText(activity,
					activity.getString(R.string.plz_connect_phone),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				InstallTask task = new InstallTask(activity, appInfo, new InstallResultListener(this, appInfo));
				// The cap counts tasks currently in the shared queue, so with 10 queued the 11th
				// is rejected with a toast and its state is left unchanged.
				if (pushQueue.size() < 10) {
					appInfo.setState(99);
					pushQueue.enqueue(task);
					notifyDataSetChanged();
				} else {
					Toast.makeText(activity, "推送列表最多允许10个",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Maps a group position to its bundle and then indexes that bundle's list; returns null when
	 * the map is empty or the group position yields no bundle.
	 */
	public AppInfo getAppInfo2(int groupPosition, int childPosition) {
		AppInfo result = null;
		if (bundleMap.size() > 0) {
			AppBundle appBundle = this.getBundle(groupPosition);
			if (appBundle != null) {
				result = bundleMap.get(appBundle).get(childPosition);
			}
		}

		return result;
	}

	/**
	 * Walks the entries up to the position; an out-of-range position returns a new empty list
	 * rather than null, so getChildrenCount reports 0.
	 */
	public ArrayList<AppInfo> getAppsAt(int position) {
		if (bundleMap.size() > 0) {
			int index = 0;
			for (Map.Entry<AppBundle, ArrayList<AppInfo>> entry : bundleMap
					.entrySet()) {
				if (index == position) {
					return entry.getValue();
				}

				index++;
			}

			return new ArrayList<AppInfo>();
		} else {
			return new ArrayList<AppInfo>();
		}
	}

	/**
	 * Returns the live list stored in the map, or null when the bundle is not a key.
	 */
	public ArrayList<AppInfo> getAppsForBundle(AppBundle bundle) {
		ArrayList<AppInfo> result = null;
		if (bundleMap != null) {
			result = bundleMap.get(bundle);
		}

		return result;
	}

	/**
	 * Returns the adapter's own map; changes made through it appear only after
	 * notifyDataSetChanged.
	 */
	public LinkedHashMap<AppBundle, ArrayList<AppInfo>> getBundleMap() {
		return bundleMap;
	}

	/**
	 * Putting an existing key replaces its list but keeps the group's original position; a new key
	 * becomes the last group.
	 */
	public void putApps(AppBundle bundle, ArrayList<AppInfo> appInfos) {
		this.bundleMap.put(bundle, appInfos);
	}

	public void setBundleMap(
			LinkedHashMap<AppBundle, ArrayList<AppInfo>> bundleMap) {
		this.bundleMap = bundleMap;
	}

	/**
	 * Counts keys until it reaches the index; an index equal to the map size finishes the loop and
	 * returns null. For example, 3 bundles with index 3 gives null.
	 */
	public AppBundle getBundle(int index) {
		if (bundleMap.size() >= index) {
			int count = 0;
			for (AppBundle bundle : bundleMap.keySet()) {
				if (count == index) {
					return bundle;
				}
				count++;
			}
		}
		return null;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getAppInfo2(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions; since hasStableIds returns false, the list does not rely on them
		// across data changes.
		return childPosition;
	}

	/**
	 * Reuses recycled rows through the AppViewHolder kept in the view tag, then fills the icon, a
	 * shortened name, the version line and the size. The install button's label is built in
	 * layers: the already-pushed check, the state switch, the active-download override, and
	 * finally colours chosen from the label. The action button is set up last.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		AppViewHolder holder = null;
		if (convertView == null) {
			holder = new AppViewHolder(this);
			convertView = inflater.inflate(R.layout.category_app_list_item, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);

			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.versionView = (TextView) convertView
					.findViewById(R.id.tvVersion);
			holder.sizeView = (TextView) convertView.findViewById(R.id.tvSize);
			holder.installButton = (Button) convertView
					.findViewById(R.id.btn_install);
			holder.actionButton = (Button) convertView
					.findViewById(R.id.btn_local_action);

			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}

		AppInfo info2 = this.getAppInfo2(groupPosition, childPosition);
		try {
			holder.icon.setTag(info2.getIconUrl());
			imageLoader.display(activity, info2.getIconUrl(), holder.icon);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String mName = "";
		int len = 10;
		String name = info2.getAppName();
		// Names longer than 10 characters are cut to 10 plus "..", so a 12-character name shows
		// its first 10 characters followed by "..".
		if (name.length() > len) {
			mName = name.substring(0, len) + "..";
		} else {
			mName = name;
		}
		holder.nameView.setText(mName);
		String newVersionName = info2.getNewVersionName();
		String oldVersionName = "";
		if (StringUtils.isEmpty(info2.getVersionName())) {
			oldVersionName = "";
		} else {
			oldVersionName = info2.getVersionName();
		}

		// With a newer version name the line reads "old -> new", with the new part coloured
		// through Html; otherwise only the current version is shown.
		if (StringUtils.isEmpty(newVersionName)) {
			holder.versionView.setText("版本 " + oldVersionName);
		} else {
			holder.versionView.setText(Html.fromHtml("版本 " + oldVersionName
					+ "<font color='#0B91DF'> -> " + info2.getNewVersionName()
					+ "</font>"));
		}
		
		String size = ApkFileHelper.formatFileSize(info2.getFileSize());
		holder.sizeView.setText("大小 " + size);

		// A package found in the application's install list is shown as "已推送" (pushed) and
		// disabled, and both state switches below are skipped.
		boolean isInstalled = false;
		Iterator<AppInfo> iterator = ((MMAssistantApplication) activity
				.getApplication()).getInstallApps().iterator();
		while (iterator.hasNext()) {
			AppInfo tmp = iterator.next();
			if (tmp.getPackageName().equals(info2.getPackageName())) {
				holder.installButton.setText("已推送");
				holder.installButton.setEnabled(false);
				isInstalled = true;
				break;
			}
		}

		if (!isInstalled) {
			// States 0 and any unlisted value show "下载" (download) when getApkExist is 0,
			// otherwise "推送" (push).
			switch (info2.getState()) {
			case 0:
				if (info2.getApkExist() == 0) {
					holder.installButton.setText("下载");
				} else {
					holder.installButton.setText("推送");
				}
				break;
			case 1:
				holder.installButton.setText("推送中");
				break;
			case 2:
				holder.installButton.setText("已推送");
				break;
			case 3:
				holder.installButton.setText("推送失败");
				break;
			case 10:
				holder.installButton.setText("下载中");
				break;
			case 99:
				holder.installButton.setText("等待推送");
				break;
			default:
				if (info2.getApkExist() == 0) {
					holder.installButton.setText("下载");
				} else {
					holder.installButton.setText("推送");
				}
				break;
			}

			// Only states 0 and 3 leave the button clickable; for example, a waiting push (99) or
			// a running download (10) is disabled.
			switch (info2.getState()) {
			case 0:
			case 3:
				holder.installButton.setEnabled(true);
				break;

			default:
				holder.installButton.setEnabled(false);
				break;
			}
		}

		// A matching package in the download list adapter overrides any earlier label with "下载中"
		// and disables the button, even for an already pushed app.
		DownloadListAdapter3 adapter = MainTabHostActivity
				.getInstallRecordManager();
		if (MainTabHostActivity.getInstallRecordManager() != null) {
			List<DownloadInfo> downloads = null;
			if (adapter != null) {
				downloads = adapter.getDownloads();
			}
			
			if (downloads != null && downloads.size() > 0) {
				Iterator<DownloadInfo> iterator1 = downloads.iterator();
				while (iterator1.hasNext()) {
					DownloadInfo tmp = iterator1.next();
					if (tmp.getAppInfo().getPackageName()
							.equals(info2.getPackageName())) {
						holder.installButton.setText("下载中");
						holder.installButton.setEnabled(false);
						break;
					}
				}
			}
		}

		// Styling follows the final label: any label containing "推送" gets the yellow push look,
		// including "已推送", "推送中", "等待推送" and "推送失败". Every other label gets the green download
		// look.
		if (holder.installButton.getText().toString().indexOf("推送") > -1) {
			holder.installButton.setTextColor(getColor(R.color.text_color_yellow));
			holder.installButton.setBackgroundResource(R.drawable.app_btn_push_selector);
		} else {
			holder.installButton.setTextColor(getColor(R.color.text_color_green));
			holder.installButton.setBackgroundResource(R.drawable.app_btn_download_selector);
		}
		// A fresh listener is built on every bind, so a recycled row always acts on the AppInfo it
		// currently shows.
		View.OnClickListener listener = new ItemButtonClickListener(this, info2);
		holder.installButton.setOnClickListener(listener);

		AppInfo localApp = MMAssistantApplication.getLocalInstalledApps()
				.get(info2.getPackageName());
		// The action button is visible when an APK exists on this device or the package is in the
		// local installed map; otherwise it is removed from the layout.
		if (info2.getApkExist() > 0 || localApp != null) {
			holder.actionButton.setVisibility(View.VISIBLE);
			if (localApp != null) {

				// The downloaded APK's version is read by parsing the file from the first download
				// record for this app id. If there is no record or parsing fails, versionName
				// stays "" and tempInfo stays null.
				DownloadRecordDAO2 downloadRecordDao = new DownloadRecordDAO2(
						activity);
				List<DownloadRecord> list = downloadRecordDao.queryByColumn(
						"d_app_id", info2.getId());
				String versionName = "";
				AppInfo tempInfo = null;
				if (list != null && list.size() > 0) {
					DownloadRecord downloadRecord = list.get(0);
					String pathname = downloadRecord.buildPath();
					tempInfo = ApkFileHelper.parseApkInfo(activity, pathname);
					if (tempInfo != null) {
						versionName = tempInfo.getVersionName();
					}
				}
				String tempVersionName = "";
				if (StringUtils.isEmpty(localApp.getVersionName())) {
					tempVersionName = "";
				} else {
					tempVersionName = localApp.getVersionName();
				}

				// Update is offered when the installed version name is empty, or when the APK's
				// version name is newer, compared dot-separated part by part. An empty APK version
				// with a non-empty installed one gives open.
				if (tempVersionName.equals("")
						|| compareVersionNames(versionName,
								tempVersionName) > 0) {
					holder.actionButton.setText("更新");
					holder.actionButton.setTextColor(getColor(R.color.text_color_blue));
					holder.actionButton.setBackgroundResource(R.drawable.app_btn_open_selector);
					// The tag carries the parsed APK info that ActionButtonClickListener's update
					// branch installs.
					holder.actionButton.setTag(tempInfo);
				} else {
					holder.actionButton.setText("打开");
					holder.actionButton.setTextColor(getColor(R.color.text_color_blue));
					holder.actionButton.setBackgroundResource(R.drawable.app_btn_open_selector);
				}
			} else {
				// An APK that is present but not installed here gets the red "安装" (install) label,
				// which ActionButtonClickListener handles in its final branch.
				holder.actionButton.setText("安装");
				holder.actionButton.setTextColor(getColor(R.color.text_color_red));
				holder.actionButton.setBackgroundResource(R.drawable.app_btn_install_selector);
			}
		} else {
			holder.actionButton.setVisibility(View.GONE);
		}
		holder.actionButton.setOnClickListener(new ActionButtonClickListener(this, info2));
		// Only apps with a download URL get the icon click listener; other rows clear it so a
		// recycled row keeps no stale listener.
		if (info2.getDownloadUrl() != null) {
			View.OnClickListener listener2 = new QRCodeClickListener(this, info2);
			holder.icon.setOnClickListener(listener2);
		} else {
			holder.icon.setOnClickListener(null);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<AppInfo> list = getAppsAt(groupPosition);

		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getAppsAt(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return bundleMap.keySet() == null ? 0 : bundleMap.keySet().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Shows the bundle name and its app count, and enables the one-key download and push buttons
	 * only when the bundle has apps.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		PushViewHolder holder = null;
		if (convertView == null) {
			holder = new PushViewHolder(this);
			convertView = inflater.inflate(
					R.layout.app_expandable_listview_group_item, null);

			holder.downloadButton = (Button) convertView
					.findViewById(R.id.btn_one_key_download);
			holder.pushButton = (Button) convertView
					.findViewById(R.id.btn_one_key_install);

			holder.toggleButton = (ToggleButton) convertView
					.findViewById(R.id.tbtn_switch);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_apk_count);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.tv_category_title);
			holder.container = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (PushViewHolder) convertView.getTag();
		}

		AppBundle appBundle = this.getBundle(groupPosition);
		if (appBundle != null) {
			ArrayList<AppInfo> list = this.getAppsForBundle(appBundle);
			holder.statusView.setText(appBundle.getBundleName());
			holder.nameView.setText(list.size() + "");

			if (list.size() > 0) {
				holder.pushButton.setEnabled(true);
			} else {
				holder.pushButton.setEnabled(false);
			}

			if (list.size() > 0) {
				holder.downloadButton.setEnabled(true);
			} else {
				holder.downloadButton.setEnabled(false);
			}
		}

		// Expansion is read from the list view rather than stored, so the toggle and the divider
		// line stay correct on recycled headers.
		boolean expaned = listView.isGroupExpanded(groupPosition);
		holder.toggleButton.setChecked(expaned);
		// The same listener goes on the toggle and on the whole header, so tapping either one has
		// the same effect.
		View.OnClickListener ls = new ItemClickListener(this, groupPosition);

		holder.toggleButton.setOnClickListener(ls);
		convertView.setOnClickListener(ls);

		holder.container.setVisibility(expaned ? View.VISIBLE : View.GONE);

		holder.downloadButton
				.setOnClickListener(new DownloadAllClickListener(this,
						groupPosition));

		holder.pushButton.setOnClickListener(new PushAllClickListener(this,
				groupPosition));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; interaction happens only through their buttons and icon.
		return false;
	}
}
