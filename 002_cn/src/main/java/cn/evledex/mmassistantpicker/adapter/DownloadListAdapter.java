/*
 * Backs the download list, where each row wraps an AppInfo and a progress map in a DownloadInfo
 * and is either a saved download-log entry (isDownloadLog) or a live download. Callers add, update
 * and remove rows, while the row buttons, through DownloadBtnListener, open, install, cancel,
 * delete or restart a download. Changes reach other components through intents: startService on
 * the IDownloadService action with a type code and the AppInfo, or broadcasts on the
 * DownloadReceiver action. deleteByApkPath handles file and log cleanup and also removes the DAO
 * record. Entries are matched with AppInfo.equals, and addItem and isExistItem also compare
 * versionName.
 */
package cn.evledex.mmassistantpicker.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.evledex.base.download.util.StorageUtils;
import cn.evledex.mmassistantpicker.MMApplication;
import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.bean.DownloadInfo;
import cn.evledex.mmassistantpicker.dao.DownloadLogDAO;
import cn.evledex.mmassistantpicker.ui.MainUIActivity;
import cn.evledex.mmassistantpicker.util.ApkUtil;
import cn.evledex.mmcommon.model.AppInfo;

import com.talrilio.util.dialog.DialogUtils;
import cn.evledex.mmcommon.util.FileUtil;
import com.talrilio.util.log.DebugLog;
import cn.evledex.mmcommon.util.NetworkUtils;
import com.talrilio.util.system.PackageManagerUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadListAdapter extends BaseAdapter
{
	private Activity mContext;
	
	/**
	 * Backing list for the rows; getDownloadInfos hands out this same list, so changes made
	 * through it show on the next refresh.
	 */
	private ArrayList<DownloadInfo> mInfos;
	private DownloadLogDAO dao;
	
	public DownloadListAdapter(Activity context)
	{
		mContext = context;
		mInfos = new ArrayList<DownloadInfo>();
		dao = new DownloadLogDAO(mContext);
	}
	
	public ArrayList<DownloadInfo> getDownloadInfos(){
		return mInfos;
	}
	
	@Override
	public int getCount()
	{
		return mInfos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void addItem(AppInfo app){
		addItem(app,false);
	}
	/**
	 * 如果存在当前的应用信息,就不添加此条目
	 * @param app
	 */
	public void addItem(AppInfo app,boolean isPaused)
	{
		// An entry counts as a duplicate only if it is equal and has the same versionName, so the
		// same app with a different version gets its own row.
		for(DownloadInfo info: mInfos){
			if(info.getAppInfo().equals(app) && info.getAppInfo().getVersionName().equals(app.getVersionName())){
				return;
			}
		}
		// A new row starts with the download URL, four empty fields and the paused flag stored as
		// the text "true" or "false".
		HashMap<Integer, String> item =  ViewHolder.getItemDataMap(app.getDownloadUrl(), "", "", "", "", String.valueOf(isPaused));
		mInfos.add(new DownloadInfo(app, item));
		notifyDataSetChanged();
	}
	
	public boolean isExistItem(AppInfo app){
		boolean f = false;
		// The loop does not stop at the first match; the result is true if any entry matches.
		for(DownloadInfo info: mInfos){
			if(info.getAppInfo().equals(app) && info.getAppInfo().getVersionName().equals(app.getVersionName())){
				f = true;
			}
		}
		return f;
	}
	
	/**
	 * 根据下载应用的路径删除条目
	 * @param path
	 */
	public void removeItemByPath(String path)
	{
		// Matches are collected first and removed afterwards, because removing from mInfos inside
		// the for-each loop would throw ConcurrentModificationException. A null path matches no
		// entry.
		ArrayList<DownloadInfo> tmp = new ArrayList<DownloadInfo>();
		for(DownloadInfo info: mInfos)
		{
			if((info.getAppInfo() != null && path != null && path.equals(info.getAppInfo().getPath()))){
				tmp.add(info);
			}
		}
		mInfos.removeAll(tmp);
		notifyDataSetChanged();
	}
	
	public void removeItem(AppInfo app)
	{
		int postion = -1;
		for(int i = 0 ; i < mInfos.size() ; i++ ){
			// Only the first equal entry is found; versionName is not compared here, unlike
			// addItem.
			if(mInfos.get(i).getAppInfo().equals(app)){
				postion = i;
				break;
			}
		}
		// The service request goes out only when a row was found; otherwise nothing is sent and
		// the list is not redrawn.
		if(postion > -1){
			Intent intent = new Intent("cn.evledex.base.download.service.IDownloadService").setPackage(mContext.getPackageName());
			intent.putExtra("type", 4);
			intent.putExtra("appinfo",app);
			mContext.startService(intent);
			mInfos.remove(postion);	
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 更新app下载的进度
	 * @param app
	 * @param item
	 */
	public void updateProgressItem(AppInfo app, HashMap<Integer, String> item)
	{
		for(DownloadInfo info: mInfos)
		{
			// Only the first matching entry is updated, and notifyDataSetChanged is not called
			// here, so the new progress shows on the next redraw.
			if(info.getAppInfo().equals(app)){
				info.setDownload(item);
				break;
			}
		}
	}
	
	/**
	 * 根据应用的信息更新应用的列表项 暂做更新下载状态
	 * 
	 * @param app
	 */
	public void updataAppItem(AppInfo app)
	{
		for(DownloadInfo info: mInfos)
		{
			// The matching entry's AppInfo is replaced by the argument object; if nothing matches,
			// the list is still redrawn.
			if(info.getAppInfo().equals(app)){
				info.setAppInfo(app);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	public void completeAppItem(AppInfo app)
	{
		//更新下载状态为安装完成
		app.setDownloadState(1);
		updataAppItem(app);
		notifyDataSetChanged();
	}
	
	public void deleteAllItem()
	{
		for(DownloadInfo item: mInfos)
		{
			// Log entries only have their file and log record removed; live downloads also get a
			// type-4 request sent to the download service.
			if(item.getAppInfo().isDownloadLog){
				deleteByApkPath(item.getAppInfo().getPath());
				continue;
			}
			deleteByApkPath(item.getAppInfo().getPath());
			Intent intent = new Intent("cn.evledex.base.download.service.IDownloadService").setPackage(mContext.getPackageName());
			intent.putExtra("type", 4);
			intent.putExtra("appinfo", item.getAppInfo());
			mContext.startService(intent);
		}
		mInfos.clear();
		// After all rows are cleared, one type-11 broadcast tells the receiver the whole list was
		// emptied.
		Intent nofityIntent = new Intent("cn.evledex.base.download.DownloadReceiver");
		nofityIntent.putExtra("type", 11);
		mContext.sendBroadcast(nofityIntent);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(null==convertView){
			convertView =LayoutInflater.from(mContext).inflate(R.layout.download_item, null);
		}
	
		// A fresh ViewHolder is built on every call, binding to the current row view; it is not
		// cached in the view's tag.
		ViewHolder viewHolder =new ViewHolder(mContext,convertView);
		DownloadInfo info = (DownloadInfo) getItem(position);
				
		// Log rows bind from the whole DownloadInfo and wire only open, install and delete. Live
		// rows also wire cancel and redownload.
		if (info.getAppInfo().isDownloadLog) {
			viewHolder.setData(info);
			DownloadBtnListener dbl11 =new DownloadBtnListener(info);
			convertView.findViewById(R.id.btn_open).setOnClickListener(dbl11);
			DownloadBtnListener dbl =new DownloadBtnListener(info);
			convertView.findViewById(R.id.btn_install).setOnClickListener(dbl);
			DownloadBtnListener dbl1 =new DownloadBtnListener(info);
			convertView.findViewById(R.id.btn_del).setOnClickListener(dbl1);
		} else {
			AppInfo appData = info.getAppInfo();
			HashMap<Integer, String> itemData = info.getDownload();
			String url =itemData.get(0);
			// The value at key 0 of the progress map becomes the row view's tag, so other code can
			// find this row by that value.
			convertView.setTag(url);		
			viewHolder.setData(appData,itemData);
			DownloadBtnListener lc = new DownloadBtnListener(appData);
			convertView.findViewById(R.id.btn_cancle).setOnClickListener(lc);
			DownloadBtnListener listener = new DownloadBtnListener(appData);
			convertView.findViewById(R.id.btn_install).setOnClickListener(listener);
			DownloadBtnListener btnListener = new DownloadBtnListener(appData);
			convertView.findViewById(R.id.btn_del).setOnClickListener(btnListener);
			DownloadBtnListener btnListener1 = new DownloadBtnListener(appData);
			convertView.findViewById(R.id.btn_open).setOnClickListener(btnListener1);
			DownloadBtnListener btnListener2 = new DownloadBtnListener(appData);
			convertView.findViewById(R.id.tv_redownload).setOnClickListener(btnListener2);
		}
		return convertView;
	}

	/**
	 * One listener type serves every button and picks its action from the clicked view's id; each
	 * instance captures the app, its name and its APK path when created.
	 */
	private class DownloadBtnListener implements View.OnClickListener
	{
		private AppInfo mAppInfo;
		private DownloadInfo logBean;
		private String name;
		private String apkPath;
		
		public DownloadBtnListener(AppInfo app)
		{
			mAppInfo = app;
			name = app.getAppName();
			apkPath = app.getPath();
		}
		
		public DownloadBtnListener(DownloadInfo logBean){
			this.logBean =logBean;
			// The log-entry constructor reads the DownloadInfo's public appInfo fields directly
			// instead of going through the getters.
			mAppInfo=logBean.appInfo;
			mAppInfo.caid =logBean.appInfo.caid;
			name = logBean.getAppInfo().appName;
			apkPath = logBean.getAppInfo().path;
		}
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_open:
				
				ApkUtil.openApk(mContext, ApkUtil.getPackageNameByPath(mContext, apkPath));
				break;
			case R.id.btn_install:
				
				// Installs only if the file exists and the package manager can read it as an APK.
				// The cast means mContext must be a MainUIActivity for the install to be recorded.
				if (FileUtil.isExist(apkPath) && (PackageManagerUtil.isApkAvailable(mContext, apkPath))) {
					
					ApkUtil.installLocalAPK(mContext, apkPath);
					
					((MainUIActivity) mContext).addInstallApp(mAppInfo);
					DebugLog.d(getClass().getSimpleName(), "install "+apkPath);
				} else {
					
					// On a missing or unreadable file, confirming deletes the file and log record,
					// drops the rows with that path and broadcasts a type-4 notice for the app.
					DialogUtils.showConfirm(mContext, "文件已经被删除或者出错,请重新下载！", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteByApkPath(mAppInfo.getPath());
							removeItemByPath(mAppInfo.getPath());
							Intent nofityIntent = new Intent("cn.evledex.base.download.DownloadReceiver");
							nofityIntent.putExtra("type", 4);
							nofityIntent.putExtra("appinfo", mAppInfo);
							mContext.sendBroadcast(nofityIntent);
							
							notifyDataSetChanged();
						}
					});
				}
				
				break;
			case R.id.btn_cancle:
				AlertDialog.Builder b = new AlertDialog.Builder(mContext);
				b.setTitle("是否删除当前任务："+mAppInfo.getAppName());
				b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// removeItem sends the one DELETE to the service
						DownloadListAdapter.this.removeItem(mAppInfo);
					}
				})
				.setNegativeButton(R.string.cancel, null);
				b.create().show();
				break;
			case R.id.btn_del:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确定删除【" + name +"】吗?");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Same cleanup as the failed-install path, followed by a success toast.
						deleteByApkPath(apkPath);
						removeItemByPath(apkPath);
						Intent nofityIntent = new Intent("cn.evledex.base.download.DownloadReceiver");
						nofityIntent.putExtra("type", 4);
						nofityIntent.putExtra("appinfo", mAppInfo);
						mContext.sendBroadcast(nofityIntent);
						Toast.makeText(mContext, "删除【" + name +"】成功!", Toast.LENGTH_SHORT).show();
						DebugLog.d(getClass().getSimpleName(),"del " +apkPath);
					}
				}).setNegativeButton("取消", null);
				builder.create().show();
				break;
			case R.id.tv_redownload:
				
				// Redownload reacts only when the app is in state 9, the state errorAll sets on
				// unfinished downloads; in any other state the click does nothing.
				if(mAppInfo.getDownloadState() == 9){
					
					if(!NetworkUtils.isNetworkAvailable(mContext)){
						Toast.makeText(mContext, "网络不可用", Toast.LENGTH_SHORT).show();
						return ;
					}
					MMApplication application = (MMApplication)mContext.getApplicationContext();
					boolean isConnected = application.isConnected();
					if(isConnected){
						// A non-positive file size blocks the restart; the break leaves the switch
						// without touching the row.
						if(mAppInfo.fileSize <= 0){
							Toast.makeText(mContext, "应用包出现问题，暂不能下载！", Toast.LENGTH_SHORT).show();
							break;
						}
						// The row is removed before the request goes out, and the request carries
						// a clone marked isReDownload rather than the old row's object.
						AppInfo tmp =(AppInfo) mAppInfo.clone();	
						
						removeItemFromList(mAppInfo);
						tmp.isReDownload = true;
						redownload(tmp);
						
					}else{
						Toast.makeText(mContext, "请连接热点再进行下载！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * A failure while deleting the file is printed and swallowed, so the DAO log record is still
	 * removed.
	 */
	public void deleteByApkPath(String apkPath){
		try {
			StorageUtils.delete(apkPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dao.deleteLogByPath(apkPath);
	}
	
	/**
	 * Returns a new list holding the live-download entries only; the rows themselves are shared
	 * with mInfos.
	 */
	public ArrayList<DownloadInfo> getAllNotLogInfo(){
		ArrayList<DownloadInfo> list =new ArrayList<DownloadInfo>();
		for(DownloadInfo i:mInfos){
			if(!i.getAppInfo().isDownloadLog){
				list.add(i);
			}
		}
		return list;
	}
	
	/**
	 * Unlike removeItem, this drops the row without sending anything to the download service, and
	 * it redraws even when no row matched.
	 */
	public void removeItemFromList(AppInfo app){
		int postion = -1;
		for(int i = 0 ; i < mInfos.size() ; i++ ){
			if(mInfos.get(i).getAppInfo().equals(app)){
				postion = i;
				break;
			}
		}
		if(postion > -1){
			mInfos.remove(postion);	
		}
		notifyDataSetChanged();
		
	}
	//重新开始下载
	private void redownload(AppInfo info) {
		Intent downloadIntent = new Intent("cn.evledex.base.download.service.IDownloadService").setPackage(mContext.getPackageName());
		downloadIntent.putExtra("type", 6);
		downloadIntent.putExtra("appinfo",info);
		// As in the group adapter, downloadEnable is cleared on the object passed to the service
		// before it starts.
		info.downloadEnable = false;
		mContext.startService(downloadIntent);
	}
	
	/**
	 * Updates the stored log record for the app and then redraws; the in-memory rows are not
	 * changed here.
	 */
	public void updateDownLoadApp(AppInfo info){
		dao.updateAppByPackage(info);
		notifyDataSetChanged();
	}

	public void errorAll() {
		for(DownloadInfo di:mInfos){
			// Every entry not in state 1 (install complete) is switched to state 9 and announced
			// with its own type-9 broadcast. The list is not redrawn here.
			if(di.appInfo.getDownloadState() != 1){//未完成的
				di.appInfo.setDownloadState(9);
				Intent nofityIntent = new Intent("cn.evledex.base.download.DownloadReceiver");
				nofityIntent.putExtra("type", 9);
				nofityIntent.putExtra("appinfo", di.appInfo);
				mContext.sendBroadcast(nofityIntent);
			}
		}
	}

}
