/*
 * Shows a list of AppInfo rows with name, size, version and icon, plus exactly one of four
 * buttons: download, install, open or update. getView first picks a button from the APK file
 * derived from the download URL: whether it is inside APK_PATH, whether it exists and whether it
 * is installed. It then lets the merged download list override that choice. This list combines the
 * in-memory entries from MainUIActivity's download adapter with database records whose files still
 * exist. Clicks go through OpOnClickLinstener. Download or update checks the network and the
 * connection flag, then sends an ADD command to DownloadService. Install either installs the file
 * or offers to remove a stale entry. Open launches the package read from the APK.
 */
package cn.evledex.mmassistantpicker.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.android.session.SessionMessageType;
import cn.evledex.base.download.util.ConfigUtils;
import cn.evledex.base.download.util.MyIntents;
import cn.evledex.mmassistantpicker.MMApplication;
import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.bean.DownloadInfo;
import cn.evledex.mmassistantpicker.constant.Constants;
import cn.evledex.mmassistantpicker.dao.DownloadLogDAO;
import cn.evledex.mmassistantpicker.ui.MainUIActivity;
import cn.evledex.mmassistantpicker.util.ApkUtil;
import cn.evledex.mmcommon.model.AppInfo;

import com.talrilio.util.dialog.DialogUtils;
import cn.evledex.mmcommon.util.FileUtil;
import com.talrilio.util.image.ImageLoader;
import cn.evledex.mmcommon.util.NetworkUtils;
import com.talrilio.util.text.StringUtils;
import com.talrilio.util.system.PackageManagerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用列表适配器
 * 
 */
public class AppListAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 until data is supplied; the setters replace this reference
	 * rather than copying the list.
	 */
	private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	
	private Context context;

	public AppListAdapter(Context context) {
		this.context = context;
	}

	public AppListAdapter(Context context, ArrayList data) {
		this.context = context;
		this.apps = data;
	}

	public int getCount() {
		return apps.size();
	}

	public Object getItem(int position) {
		return apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.category_level_two_item, null);
			ViewHolder vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
			vh.tvVersion = (TextView) convertView.findViewById(R.id.tv_version);
			vh.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.btnDownload = (Button) convertView.findViewById(R.id.btn_download);
			vh.btnInstall = (Button) convertView.findViewById(R.id.btn_install);
			vh.btnOpen = (Button) convertView.findViewById(R.id.btn_open);
			vh.btnUpdate=(Button) convertView.findViewById(R.id.btn_update);
			convertView.setTag(vh);
		}

		// The holder is read from the tag on every bind, so recycled rows reuse their looked-up
		// views.
		ViewHolder vh = (ViewHolder) convertView.getTag();
		final AppInfo info = apps.get(position);

		//应用名称	大小	版本
		vh.tvName.setText(info.getAppName());
		vh.tvSize.setText("大小:" + FileUtil.formatSize(info.getFileSize()));
		vh.tvVersion.setText("版本:" + info.getVersionName());
		//不可下载或已在下载列表中时，下载按钮显示为下载中并禁用
		ArrayList<DownloadInfo> downloadInfosList=getDownLoadInfos();
		// The button is disabled while the app is not allowed to download or its package is
		// already in the in-memory download list.
		if(info.downloadEnable && !isInDownload(info)){
			vh.btnDownload.setText("下载");
			vh.btnDownload.setEnabled(true);
		}else {
			vh.btnDownload.setText("下载中");
			vh.btnDownload.setEnabled(false);
		}
		try {
			vh.ivIcon.setTag(info.getIconUrl());
			// The placeholder is set before the asynchronous load, so a recycled row does not keep
			// the previous app's icon meanwhile.
			vh.ivIcon.setImageResource(R.drawable.ic_launcher);
			ImageLoader.getInstance(Constants.APP_IMAGE_PATH).loadImage(context, info.getIconUrl(), vh.ivIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//判断是否已经安装
		boolean isIntalled=false;

		String path=this.getApkPathByDownloadUrl(info.getDownloadUrl());
		// The app counts as installed only if the derived path lies inside APK_PATH and ApkUtil
		// reports that APK as installed.
		isIntalled=isInApkFolder(path) && ApkUtil.isApkInstalled(context, path);
		if (isApkExist(info.getDownloadUrl())) {
			// Storing the path on the item lets the install and open listeners act on this file.
			info.setPath(path);
			if (isIntalled) { //已经下载并安装
				vh.btnDownload.setVisibility(View.GONE);
				vh.btnInstall.setVisibility(View.GONE);
				vh.btnOpen.setVisibility(View.VISIBLE);
				vh.btnUpdate.setVisibility(View.GONE);				
			} else {
				//下载完成但未安装
				vh.btnDownload.setVisibility(View.GONE);
				vh.btnInstall.setVisibility(View.VISIBLE);
				vh.btnOpen.setVisibility(View.GONE);
				vh.btnUpdate.setVisibility(View.GONE);
			}
		} else {
			//未下载
			vh.btnDownload.setVisibility(View.VISIBLE);
			vh.btnInstall.setVisibility(View.GONE);
			vh.btnOpen.setVisibility(View.GONE);
			vh.btnUpdate.setVisibility(View.GONE);
		}

		// These listeners hold the list item; the loop below may replace the install or open
		// listener with one bound to the downloaded entry.
		vh.btnDownload.setOnClickListener(new OpOnClickLinstener(info));
		vh.btnInstall.setOnClickListener(new OpOnClickLinstener(info));
		vh.btnOpen.setOnClickListener(new OpOnClickLinstener(info));		
		//遍历已下载列表，主要修改已下载且需要更新的应用
		for (DownloadInfo downloadInfo : downloadInfosList) {
			AppInfo tempInfo = downloadInfo.getAppInfo();
			//包名相同
			if (tempInfo.getPackageName().equals(info.getPackageName())) {
				//列表中的版本比已下载的版本新，显示更新按钮
				if(!tempInfo.getVersionName().equals("old") && ApkUtil.compareVersion(info.getVersionName(), tempInfo.getVersionName()) 
				||tempInfo.getVersionName().equals("old") &&!info.getVersionName().equals("old")
				){
		
					
					vh.btnDownload.setVisibility(View.GONE);
					vh.btnInstall.setVisibility(View.GONE);
					vh.btnOpen.setVisibility(View.GONE);
					vh.btnUpdate.setVisibility(View.VISIBLE);
					info.setState(4);
					vh.btnUpdate.setOnClickListener(new OpOnClickLinstener(info));
				
				}else{
					// An entry without a path leaves the buttons chosen from the file check above.
					if (!StringUtils.isEmpty(tempInfo.getPath())) {
						
						if (ApkUtil.isApkInstalled(context, tempInfo.getPath())) {
							//已下载并已安装
							vh.btnDownload.setVisibility(View.GONE);
							vh.btnInstall.setVisibility(View.GONE);
							vh.btnOpen.setVisibility(View.VISIBLE);
							vh.btnUpdate.setVisibility(View.GONE);	
							// Bound to the downloaded entry so that open uses its stored path, not
							// the path derived from the URL.
							vh.btnOpen.setOnClickListener(new OpOnClickLinstener(tempInfo));
							
							
						} else {
							//已下载但未安装
							vh.btnDownload.setVisibility(View.GONE);
							vh.btnInstall.setVisibility(View.VISIBLE);
							vh.btnOpen.setVisibility(View.GONE);			
							vh.btnInstall.setOnClickListener(new OpOnClickLinstener(tempInfo));
							vh.btnUpdate.setVisibility(View.GONE);
						}
					}					
				}				
			}
		}
		
		return convertView;
	}
	
	/**
	 * Matches on package name against the in-memory download list only; a null info, null list or
	 * null package name gives false.
	 */
	public boolean isInDownload(AppInfo info) {
		boolean needCancel = false;
		ArrayList<DownloadInfo> list = MainUIActivity.getDownloadListAdapter().getDownloadInfos();
		if (list != null && info != null) {
			for (DownloadInfo tmp : list) {
				if (info.packageName != null && tmp.appInfo != null && info.packageName.equals(tmp.appInfo.packageName)) {
					needCancel = true;
					break;
				}
			}
		}
		return needCancel;
	}
	/**
	 * 获取下载列表，并加入数据库中记录的、apk文件仍存在的下载项
	 */
	public ArrayList<DownloadInfo> getDownLoadInfos(){
		// A database query runs on each call, and getView calls this for every row it binds.
		DownloadLogDAO downloadLogDAO = new DownloadLogDAO(context);
		List<DownloadInfo> downloadInfosList = new ArrayList<DownloadInfo>();
		try {
			downloadInfosList = downloadLogDAO.query();
		} catch (SQLite3.Exception ee) {
			ee.printStackTrace();
		}
		ArrayList<DownloadInfo> downloadInfos = MainUIActivity.getDownloadListAdapter().getDownloadInfos();
		//将数据库存在的下载列表加入downloadInfos
		for(DownloadInfo downloadInfo :downloadInfosList)
		{
			// Duplicates are detected with contains, which relies on DownloadInfo's equals.
			if(!downloadInfos.contains(downloadInfo))
			{
				if(new File((downloadInfo.getAppInfo().path)).exists()){
					// Database entries are appended to the list returned by getDownloadInfos, and
					// only when their APK file still exists.
					downloadInfos.add(downloadInfo);
				}				
			}
		}
		return downloadInfos;
	}
	public void setData(ArrayList apps) {
		// Stores the caller's list itself, so later changes to it show up on the next redraw.
		this.apps = apps;
		notifyDataSetChanged();
	}
	public void setDat2(ArrayList apps) {
		this.apps = apps;
		// Same as setData, but the views are invalidated instead of refreshed.
		notifyDataSetInvalidated();
	}

	/**
	 * Every item with the same download URL gets the flag; nothing is redrawn here, so the change
	 * shows only after the next notify.
	 */
	public void updateAppDownloadEnable(AppInfo info) {
		if (info != null) {
			for (AppInfo i : apps) {
				if(i.downloadUrl.equals(info.downloadUrl)){
					i.downloadEnable = info.downloadEnable;
				}
			}
		}
	}

	public void updateAllAppDownloadEnable(boolean enable) {
		for (AppInfo i : apps) {
			i.downloadEnable = enable;
		}
	}

	/**
	 * 检查apk是否已经存在
	 * 
	 * @param downloadUrl
	 * @return
	 */
	private boolean isApkExist(String downloadUrl) {
		boolean isExist = false;
		String path = getApkPathByDownloadUrl(downloadUrl);

		File apkFile = new File(path);
		// Both conditions are needed: the file must exist and its path must resolve inside
		// APK_PATH.
		isExist = isInApkFolder(path) && apkFile.exists();

		return isExist;
	}

	private boolean isInApkFolder(String path) {
		try {
			// Canonical paths resolve ".." and symbolic links before comparing, so
			// "APK_PATH/../x.apk" does not pass.
			String base = new File(Constants.APK_PATH).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling folder from passing; for example, base
			// "/sd/apk" must not accept "/sd/apk2/a.apk".
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The URL's "file" query parameter is the caid, and the downloader saves it as caid + ".apk", so
	 * "...?file=a" gives APK_PATH/a.apk. If the parameter is missing, the name becomes "null.apk".
	 */
	private String getApkPathByDownloadUrl(String downloadUrl) {
		// The file value is joined to the path unchanged, which is why the callers also check the
		// result with isInApkFolder.
		Map<String, String> params = StringUtils.URLRequest(downloadUrl);

		String path = Constants.APK_PATH + "/" + params.get("file") + ".apk";

		return path;
	}

	private void startDownload(AppInfo info) {
		// Setting the package limits delivery to this app's own service, and DownloadService only
		// accepts this action.
		Intent downloadIntent = new Intent(ConfigUtils.DOWNLOAD_SERVER_ACTION).setPackage(context.getPackageName());
		downloadIntent.putExtra(MyIntents.TYPE, MyIntents.Types.ADD);
		downloadIntent.putExtra(MyIntents.APP_INFO, info);

		// Clearing the flag first means the next getView shows "下载中" for this item.
		info.downloadEnable = false;
		context.startService(downloadIntent);
	}

	/**
	 * Handles all four row buttons, choosing the action from the id of the clicked view.
	 */
	class OpOnClickLinstener implements View.OnClickListener {

		private AppInfo info;

		public OpOnClickLinstener(AppInfo info) {
			this.info = info;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_download:
			// Update follows the same path as download, so both start a new ADD command.
			case R.id.btn_update:		
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
					break;
				}
				MMApplication application = (MMApplication) context.getApplicationContext();
				// Downloads also need the connection flag that MMApplication keeps, not just a
				// working network.
				if (!application.isConnected()) {
					Toast.makeText(context, "请连接热点再进行下载！", Toast.LENGTH_SHORT).show();
					break;
				}
				//判断是否已经在下载列表中
				if (MainUIActivity.getDownloadListAdapter().isExistItem(info)) {
					Toast.makeText(context, "该应用已在下载列表中，不可重复添加！", Toast.LENGTH_LONG).show();
					
				}else {
					startDownload(info);
					((Button) v).setText("下载中");
					((Button) v).setEnabled(false);
				}
				
				break;
			case R.id.btn_install:
				String path = info.getPath();
				// Installs only when the file exists and is a valid APK; otherwise the user is
				// offered the removal of the stale entry.
				if(FileUtil.isExist(path) && PackageManagerUtil.isApkAvailable(context, path)){
					ApkUtil.installLocalAPK(context,info.getPath());
					//通知已安装项
					MMApplication.broadcastMessage(SessionMessageType.ADD_INSTSLL_APP,info);
				}else{
					DialogUtils.showConfirm(context, "文件已经被删除或者出错,请重新下载！", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {						
							DownloadListAdapter downloadListAdapter=MainUIActivity.getDownloadListAdapter();
							
							// The entry is removed by its path from both the download records and
							// the download list, then a DELETE broadcast is sent so listeners drop
							// it too.
							downloadListAdapter.deleteByApkPath(info.getPath()); 
							downloadListAdapter.removeItemByPath(info.getPath());
							Intent nofityIntent = new Intent(ConfigUtils.DOWNLOAD_BROADCAST_ACTION);
							nofityIntent.putExtra(MyIntents.TYPE, MyIntents.Types.DELETE);
							nofityIntent.putExtra(MyIntents.APP_INFO, info);
							
							context.sendBroadcast(nofityIntent);

							// Redrawing re-runs the file checks, so the row falls back to the
							// download button.
							AppListAdapter.this.notifyDataSetChanged();

						}
					});
				}
				break;
			case R.id.btn_open:				
				// The package to launch is read from the APK file at the stored path.
				ApkUtil.openApk(context, ApkUtil.getPackageNameByPath(context, info.getPath()));
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Caches the row's views on its tag, so getView does not look them up again when the row is
	 * recycled.
	 */
	static class ViewHolder {
		TextView tvName;
		TextView tvSize;
		TextView tvVersion;
		ImageView ivIcon;
		Button btnDownload;
		Button btnInstall;
		Button btnOpen;
		Button btnUpdate;
	}
}
