/*
 * Backs a flat list of apps where each row can download, push to a connected phone, install,
 * update or open an app. getView derives each row's labels, enabled state and colours from the
 * app's state number, the application's list of pushed apps, the download manager's queue and the
 * locally installed packages. ActionClickListener calls back into downloadApp and requestPush.
 * Downloads are handed to a bound remote download service. Pushes become install tasks in the
 * shared TaskQueue, capped at 10 waiting entries.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.service.DownloadServiceConnection;
import cn.evledex.mmassistantphone.service.IDownloadService;
import cn.evledex.mmassistantphone.ui.MainTabHostActivity;
import cn.evledex.mmassistantphone.upload.TransferSendTask;
import cn.evledex.mmcommon.common.ApkFileHelper;
import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadInfo;
import cn.evledex.mmcommon.model.DownloadRecord;
import cn.evledex.mmcommon.storage.StoragePaths;
import com.shell.adb.InstallTask;
import com.shell.adb.TaskQueue;
import com.talrilio.util.image.ImageLoader;
import com.talrilio.util.log.Logger;
import com.talrilio.util.app.PackageUtils;
import com.talrilio.util.text.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppListAdapter2 extends BaseAdapter {
    AppDataManager fileHelper;
    InstallRecordDAO dbHelper;
    /**
     * Shared install queue, taken from TaskQueue.getInstance(). pushApp reads its size to enforce
     * the cap of 10.
     */
    TaskQueue pushManager;
    Activity activity;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private IDownloadService appService;
    private List<AppInfo> appList = new ArrayList<AppInfo>();
    private Map<String, AppInfo> localApps = getLocalInstalledApps();
	/**
	 * Receives the package installer's result, because installLocal starts it through this
	 * fragment with request code 120.
	 */
	private Fragment fragment;
	DownloadRecordDAO2 downloadDao;

    /**
     * The service handle read here can be null if the connection is not bound yet, which is why
     * downloadApp reads it again.
     */
    public AppListAdapter2(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        pushManager = TaskQueue.getInstance();
        inflater = LayoutInflater.from(this.activity);
        dbHelper = new InstallRecordDAO(this.activity);
        imageLoader = ImageLoader.getInstance(StoragePaths.appIconDir);
        fileHelper = new AppDataManager(this.activity);
        downloadDao = new DownloadRecordDAO2(this.activity);

        // 获取绑定service
        appService = DownloadServiceConnection.getInstance(this.activity).getService();
    }

    /**
     * Resolves a colour resource into a ColorStateList so setTextColor can take it directly.
     */
    private ColorStateList getColor(int color) {
        return activity.getResources().getColorStateList(color);
    }

    /**
     * Builds a transfer task for the given file path, with a MessageCallback2 that holds this
     * adapter.
     */
    final TransferSendTask createDownloadTask(AppInfo info, String filePath) {
        return new TransferSendTask(activity, info, filePath, new MessageCallback2(this));
    }

    /**
     * Queues an install of the app on the connected phone, with its result going to an
     * InstallCallback3 for the same app. A connect state of -1 stops it with a "please connect
     * phone" toast. The cap uses the current queue size: with 9 queued the app is added, and with
     * 10 it is refused with a toast. The state is set to 99 before notifyDataSetChanged, so
     * getView shows 等待推送 (waiting to push) with the button disabled.
     */
    private void pushApp(AppInfo appInfo) {
        MMAssistantApplication application = (MMAssistantApplication) activity.getApplication();
        int status = application.mConnectState;
        if (status == -1) {
            Toast.makeText(activity, activity.getString(R.string.plz_connect_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            InstallTask installTask = new InstallTask(activity, appInfo, new InstallCallback3(this, appInfo));
            int waitSize = pushManager.size();
            if (waitSize < 10) {
                appInfo.setState(99);
                pushManager.enqueue(installTask);
                notifyDataSetChanged();
            } else {
                Toast.makeText(activity, "推送列表最多允许10个", Toast.LENGTH_LONG).show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Lets the click listeners of this package start a push.
     */
    static void requestPush(AppListAdapter2 adapter, AppInfo appInfo) {
        adapter.pushApp(appInfo);
    }

    /**
     * Hands the app to the download service. It returns silently when the application's
     * checkOffiline() is true or the service is unbound. It returns with a toast when the file
     * size is zero or negative. Only after addTask succeeds does the state become 10, which
     * getView shows as 下载中 (downloading) with the button disabled. A RemoteException from addTask
     * leaves the state unchanged.
     */
    final void downloadApp(AppInfo appInfo) {
        if (((MMAssistantApplication) activity.getApplicationContext()).checkOffiline()) {
            return;
        } 
        if(appInfo.getFileSize() <= 0){
			Toast.makeText(activity, "应用包出现问题，暂不能下载！", Toast.LENGTH_SHORT).show();
			return;
		}
        try {
        	// Fetched at use: null until the service is bound, and replaced after a rebind.
        	appService = DownloadServiceConnection.getInstance(activity).getService();
        	if (appService == null) {
        		return;
        	}
        	appService.addTask(appInfo);
			appInfo.setState(10);
			notifyDataSetChanged();
		}catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    /**
     * Starts the package's launch intent, and does nothing if the package has no launchable
     * activity (null intent). If the package is no longer installed, it is removed from the map
     * getLocalInstalledApps returns and the list is redrawn.
     */
    final void openApp(AppInfo appInfo) {
        if (PackageUtils.isInstalled(activity, appInfo.getPackageName())) {
            Intent i = activity.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
            if (i != null) {
                activity.startActivity(i);
            }
        } else {
            Toast.makeText(activity, "此应用已经删除请重新安装!", Toast.LENGTH_LONG).show();
            getLocalInstalledApps().remove(appInfo.getPackageName());
            notifyDataSetChanged();
        }
    }

    /**
     * Opens the system package installer on the apk at info.getPath(). The result returns to the
     * fragment under request code 120.
     */
    final void installLocal(AppInfo info) {
		Logger.debug("CategoryAppAdapter", "install to local, path = " + info.getPath());
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(info.getPath())), "application/vnd.android.package-archive");
		fragment.startActivityForResult(i, 120);
	}

    /**
     * 获取本地所有应用
     */
    public Map<String, AppInfo> getLocalInstalledApps() {
        return MMAssistantApplication.getLocalInstalledApps();
    }

    /**
     * @param appList the appList
     */
    public void setAppList(List<AppInfo> appList) {
        // Replaces the list without redrawing, so call notifyDataSetChanged afterwards. A null
        // list makes getCount return 0.
        this.appList = appList;
    }

    /**
     * @return the appList
     */
    public List<AppInfo> getAppList() {
        return appList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return appList != null ? appList.size() : 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int arg0) {
        return appList.get(arg0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int arg0) {
        // The row id is the app's own id, not its position.
        return appList.get(arg0).getId();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo info = appList.get(position);
        CategoryViewHolder holder;
        // View recycling: a new row is inflated once and its views are cached in the tag. A reused
        // row keeps the old holder, so every view below must be set on each call or it would show
        // a previous app's data.
        if (convertView == null) {
            holder = new CategoryViewHolder(this);
            convertView = inflater.inflate(R.layout.category_app_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.tvName);
            // appDescription is bound to the version field and appVersion to the size field,
            // matching what is written into them below.
            holder.appDescription = (TextView) convertView.findViewById(R.id.tvVersion);
            holder.appVersion = (TextView) convertView.findViewById(R.id.tvSize);
            holder.openButton = (Button) convertView.findViewById(R.id.btn_install);
            holder.installButton = (Button) convertView.findViewById(R.id.btn_local_action);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        try {
            holder.icon.setTag(info.getIconUrl());
            imageLoader.loadImage(activity, info.getIconUrl(), holder.icon);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String appName = info.getAppName();
        // Names longer than 10 characters are cut to 10 plus "..", so "abcdefghijkl" shows as
        // "abcdefghij..".
        if (appName.length() > 10) {
            appName = appName.substring(0, 10) + "..";
        }
        holder.appName.setText(appName);
        String newVersion = info.getNewVersionName();
        // With a newer version name known, the row shows "版本 old -> new" with the arrow part in
        // blue via HTML. Otherwise it shows only the current version.
        if (newVersion == null || "".equals(newVersion)) {
            holder.appDescription.setText("版本 " + info.getVersionName());
        } else {
            holder.appDescription.setText(Html.fromHtml("版本 " + info.getVersionName()
                    + "<font color='#0B91DF'>" + " -> " + info.getNewVersionName() + "</font>"));
        }
        holder.appVersion.setText("大小 " + ApkFileHelper.formatFileSize(info.getFileSize()));
        // Any app whose package is in the application's install list overrides the state-based
        // label: 已推送 (pushed), disabled.
        List<AppInfo> clients = ((MMAssistantApplication) activity.getApplication()).getInstallApps();
        boolean flag = false;
        for (AppInfo client : clients) {
            if (client.getPackageName().equals(info.getPackageName())) {
                flag = true;
                holder.openButton.setText("已推送");
                holder.openButton.setEnabled(false);
                break;
            }
        }
        // Labels by state: 1 pushing, 2 pushed, 3 push failed, 10 downloading, 99 waiting to push.
        // Any other state shows 下载 when getApkExist is 0 and 推送 (push) otherwise.
        if (!flag) {
            int localResult = info.getState();
            switch (localResult) {
                case 1:
                    holder.openButton.setText("推送中");
                    break;
                case 2:
                    holder.openButton.setText("已推送");
                    break;
                case 3:
                    holder.openButton.setText("推送失败");
                    break;
                case 10:
                    holder.openButton.setText("下载中");
                    break;
                case 99:
                    holder.openButton.setText("等待推送");
                    break;
                default:
                    int result = info.getApkExist();
                    if (result == 0) {
                        holder.openButton.setText("下载");
                    } else {
                        holder.openButton.setText("推送");
                    }
                    break;
            }
            // Only states 0 and 3 leave the button clickable, so a failed push can be retried. For
            // example, state 5 with an apk shows 推送 through the default label but stays disabled.
            switch (localResult) {
                case 0:
                case 3:
                    holder.openButton.setEnabled(true);
                    break;
                default:
                    holder.openButton.setEnabled(false);
                    break;
            }
        }
        
        // 查看下载队列
        DownloadListAdapter3 manager = MainTabHostActivity.getInstallRecordManager();
				// An app found in the download queue by package name shows 下载中, disabled,
				// overriding every label set above, including 已推送.
				if (MainTabHostActivity.getInstallRecordManager() != null) {
					List<DownloadInfo> infos = manager != null ? manager.getDownloads() : null;
					boolean isDownload = false; 
					if(infos != null && infos.size() > 0){
						for(DownloadInfo info2 : infos){
							if(info2.getAppInfo().getPackageName().equals(info.getPackageName())){
										isDownload = true;
								break;
							}
						}
					}
					if(isDownload){
						holder.openButton.setText("下载中");
						holder.openButton.setEnabled(false);
					}
				} 
        
        // Colour follows the final label text. Labels containing 推送 (push, pushing, pushed,
        // waiting, failed) get the yellow push style. 下载 and 下载中 get the green one.
        if (holder.openButton.getText().toString().indexOf("推送") > -1) {
            holder.openButton.setTextColor(getColor(R.color.text_color_yellow));
            holder.openButton.setBackgroundResource(R.drawable.app_btn_push_selector);
        } else {
            holder.openButton.setTextColor(getColor(R.color.text_color_green));
            holder.openButton.setBackgroundResource(R.drawable.app_btn_download_selector);
        }
        // A new listener is made on each bind, so a reused button acts on this row's app.
        holder.openButton.setOnClickListener(new ActionClickListener(this, info));
        AppInfo local = getLocalInstalledApps().get(info.getPackageName());
        // The second button appears when an apk file exists or the package is installed. It reads
        // 安装 (install) for an apk that is not installed yet, and otherwise 更新 (update) or 打开
        // (open) after a version check.
        if (info.getApkExist() > 0 || local != null) {
            holder.installButton.setVisibility(View.VISIBLE);
            if (local != null) {
            	
            	// 判断apk是否已下载
            	DownloadRecordDAO2 downloadDao = new DownloadRecordDAO2(activity);
    			// Only the first download record for this app id is used, and its apk is parsed
    			// for a version name. With no record or an unparsable apk, apkVersionName stays
    			// empty and apkInfo stays null.
    			List<DownloadRecord> downloadRecords = downloadDao.queryByColumn("d_app_id", info.getId());
    			String apkVersionName = "";
    			AppInfo apkInfo = null;
    			if (downloadRecords!= null && downloadRecords.size()>0) {
    				apkInfo = ApkFileHelper.parseApkInfo(activity, downloadRecords.get(0).buildPath());
    				if (apkInfo != null) {
						apkVersionName = apkInfo.getVersionName();
					}
    			}
				
            	
            	String localVersionName;
            	if (StringUtils.isEmpty(local.getVersionName())) {
            		localVersionName = "";
        		} else {
        			localVersionName = local.getVersionName();
        		}
            	// Versions are compared dot-separated part by part. An empty installed version
            	// always counts as older. The parsed apk info goes in the tag for the
            	// update.
            	if ("".equals(localVersionName) || AppExpandableListAdapter.compareVersionNames(apkVersionName, localVersionName) > 0) {
            		holder.installButton.setText("更新");
    				holder.installButton.setTextColor(getColor(R.color.text_color_blue));
    				holder.installButton.setBackgroundResource(R.drawable.app_btn_open_selector);
    				// 设置apkinfo
    				holder.installButton.setTag(apkInfo);
				}else {
					holder.installButton.setText("打开");
					holder.installButton.setTextColor(getColor(R.color.text_color_blue));
					holder.installButton.setBackgroundResource(R.drawable.app_btn_open_selector);
				}
            } else {
                holder.installButton.setText("安装");
                holder.installButton.setTextColor(getColor(R.color.text_color_red));
                holder.installButton.setBackgroundResource(R.drawable.app_btn_install_selector);
            }
        } else {
            holder.installButton.setVisibility(View.GONE);
        }
        holder.installButton.setOnClickListener(new AppActionClickListener(this, info));
        // The icon gets a click handler only when a download URL exists. Clearing it otherwise
        // keeps a reused icon from acting for a previous row's app.
        if (info.getDownloadUrl() != null) {
            holder.icon.setOnClickListener(new QrCodeClickListener(this, info));
        } else {
            holder.icon.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Re-reads the installed-apps map before the list redraws.
     */
    @Override
    public void notifyDataSetChanged() {
        localApps = getLocalInstalledApps();
        super.notifyDataSetChanged();
    }
}
