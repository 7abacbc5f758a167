/*
 * Binds one row of the download list. The constructor finds the progress bar, labels, buttons and
 * four state panels inside the row view, and one of the two setData overloads fills them. The
 * DownloadInfo overload always shows the finished layout. The AppInfo overload turns the string
 * map from getItemDataMap into sizes, speed and progress, then calls the on* method picked by the
 * app's download state. onComplete reads the app saved by setData(AppInfo, ...), so that overload
 * must run before it, and every display method does nothing when the constructor got a null view.
 */
package cn.evledex.mmassistantpicker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.bean.DownloadInfo;
import cn.evledex.mmassistantpicker.dao.DownloadLogDAO;
import cn.evledex.mmassistantpicker.util.ApkUtil;
import cn.evledex.mmcommon.model.AppInfo;

import cn.evledex.mmcommon.util.FileUtil;

import java.io.File;
import java.util.HashMap;

public class ViewHolder {
	/**
	 * Keys of the map built by getItemDataMap and read back in setData(AppInfo, ...); every value
	 * under them is a String, even the sizes and the progress.
	 */
	public static final int KEY_URL = 0;
	public static final int KEY_DOWNLOADSIZE = 1;
	public static final int KEY_TOTALSIZE = 2;
	public static final int KEY_SPEED = 3;
	public static final int KEY_PROGRESS = 4;
	public static final int KEY_IS_PAUSED = 5;
	public ProgressBar pbProgressBar;
	public TextView tvAppName;
	public TextView tvSpeed;
	public TextView tvAppSize;
	public Button btnCancle;
	public Button btnDelete;
	
	public Button btnIntall;
	public Button btnOpen;

	public LinearLayout llStateDownloading;
	public LinearLayout llStateDownloadWaiting;
	public LinearLayout llStateDownloadFinish;
	public LinearLayout llStateDownloadFail;

	/**
	 * Set only by setData(AppInfo, ...), not by the DownloadInfo overload, and read by onComplete
	 * for its path and file size.
	 */
	private AppInfo app;
	
	private DownloadLogDAO dao;
	
	private Context context;
	
	/**
	 * True only when the constructor received a non-null view; otherwise the view fields, context
	 * and dao stay null, which is why each display method checks it first.
	 */
	private boolean hasInited = false;
		

	/**
	 * Only looks up views by id and stores them in the public fields; no listener is registered
	 * here.
	 */
	private void findViewAndSetListener(View v) {
		pbProgressBar = (ProgressBar) v.findViewById(R.id.pb_progress_bar);
		tvAppName = (TextView) v.findViewById(R.id.tv_app_name);
		tvSpeed = (TextView) v.findViewById(R.id.tv_app_speed);
		tvAppSize = (TextView) v.findViewById(R.id.tv_app_size);
		btnCancle = (Button) v.findViewById(R.id.btn_cancle);
		btnDelete = (Button) v.findViewById(R.id.btn_del);
		btnIntall = (Button) v.findViewById(R.id.btn_install);
		btnOpen = (Button) v.findViewById(R.id.btn_open);
		
		
		llStateDownloading = (LinearLayout) v
				.findViewById(R.id.ll_state_downloading);
		llStateDownloadWaiting = (LinearLayout) v
				.findViewById(R.id.ll_state_download_waiting);
		llStateDownloadFinish = (LinearLayout) v
				.findViewById(R.id.ll_state_download_finish);
		
		llStateDownloadFail = (LinearLayout) v
				.findViewById(R.id.ll_state_download_fail);
	}

	public ViewHolder(Context context, View parentView) {
		if (parentView!= null) {
			findViewAndSetListener(parentView);
			this.context = context;
			dao = new DownloadLogDAO(context);
			hasInited = true;
		}
	}

	/**
	 * Stores each argument as given under its KEY_* constant, null included; setData treats a null
	 * or empty value as zero size, zero progress and "0K/S".
	 */
	public static HashMap<Integer, String> getItemDataMap(String url,
			String downloadSize, String totalSize, String speed,
			String progress, String isPaused) {
		HashMap<Integer, String> item = new HashMap<Integer, String>();
		item.put(KEY_URL, url);
		item.put(KEY_DOWNLOADSIZE, downloadSize);
		item.put(KEY_TOTALSIZE, totalSize);
		item.put(KEY_SPEED, speed);
		item.put(KEY_PROGRESS, progress);
		item.put(KEY_IS_PAUSED, isPaused);
		return item;
	}

	/**
	 * 设置显示内容
	 * @param bean
	 */
	public void setData(DownloadInfo bean) {
		// Shows the finished panel and hides the others; Open is shown if ApkUtil.isApkInstalled
		// accepts the app's path, otherwise Install. Unlike onComplete, it uses the stored
		// fileSize as is and does not touch the dao.
		if (hasInited) {
			llStateDownloading.setVisibility(View.GONE);
			llStateDownloadWaiting.setVisibility(View.GONE);
			llStateDownloadFinish.setVisibility(View.VISIBLE);
			llStateDownloadFail.setVisibility(View.GONE);
			pbProgressBar.setVisibility(View.GONE);
			tvSpeed.setVisibility(View.GONE);
			
			if(ApkUtil.isApkInstalled(context, bean.getAppInfo().path)){
				btnOpen.setVisibility(View.VISIBLE);
				btnIntall.setVisibility(View.GONE);
			}else{
				btnOpen.setVisibility(View.GONE);
				btnIntall.setVisibility(View.VISIBLE);
			}
			tvAppSize.setText(FileUtil.formatSize(bean.getAppInfo().fileSize));
			tvAppName.setText(bean.getAppInfo().appName);
		}
		
	}
	
	/**
	 * 设置显示内容
	 * @param app
	 * @param item
	 */
	public void setData(AppInfo app, HashMap<Integer, String> item) {
		this.app = app;
		if (hasInited) {
			long downloadsize = 0;
			long totalsize = 0;
			String str = item.get(KEY_DOWNLOADSIZE);
			// A missing or empty entry leaves the size at 0; any non-numeric text makes
			// Long.parseLong throw NumberFormatException.
			if (!TextUtils.isEmpty(str)) {
				downloadsize = Long.parseLong(item.get(KEY_DOWNLOADSIZE));
			}
			str = item.get(KEY_TOTALSIZE);
			if (!TextUtils.isEmpty(str)) {
				totalsize = Long.parseLong(str);
			}
			// Shown as downloaded/total, each side formatted by FileUtil.formatSize; with no sizes
			// in the map both sides format 0.
			tvAppSize.setText(FileUtil.formatSize(downloadsize) + "/"
					+ FileUtil.formatSize(totalsize));
			String speed = item.get(KEY_SPEED);
			if (!TextUtils.isEmpty(speed)) {
				// The map holds the speed as bare text, e.g. "120" becomes "120K/S".
				tvSpeed.setText(speed + "K/S");
			} else {
				tvSpeed.setText("0K/S");
			}
			String progress = item.get(KEY_PROGRESS);
			if (TextUtils.isEmpty(progress)) {
				pbProgressBar.setProgress(0);
			} else {
				// Progress is parsed as an int, e.g. "45" sets the bar to 45; a non-numeric string
				// throws NumberFormatException.
				int i = Integer.parseInt(progress);
				pbProgressBar.setProgress(i);
			}
			tvAppName.setText(app.getAppName());
			// 按下载状态切换显示
			switch (app.getDownloadState()) {
			// Each listed state calls one handler, and any other value leaves the panels as an
			// earlier binding set them; states 3 and 5 only hide or show the speed text, so the
			// panels also stay from earlier calls.
			case 0:
				onProcessing();
				break;
			case 3:
				onPause();
				break;
			case 5:
				onContinue();
				break;
			case 1:
				onComplete();
				break;
			case 6:
				onWaiting();
				break;
			case 9:
				onError();
				break;
			default:
				break;
			}
		}
	}

	public void onProcessing() {
		if (hasInited) {
			llStateDownloading.setVisibility(View.VISIBLE);
			llStateDownloadWaiting.setVisibility(View.GONE);
			llStateDownloadFinish.setVisibility(View.GONE);
			llStateDownloadFail.setVisibility(View.GONE);
			pbProgressBar.setVisibility(View.VISIBLE);
			tvSpeed.setVisibility(View.VISIBLE);
		}
	}

	public void onPause() {
		if (hasInited) {
			tvSpeed.setVisibility(View.GONE);
		}
	}

	public void onContinue() {
		if (hasInited) {
			tvSpeed.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the real size of the file at the app's path into fileSize (File.length gives 0 if the
	 * file is absent), shows it, records the app through dao.insertIfNotExist, then picks Open or
	 * Install the same way setData(DownloadInfo) does.
	 */
	public void onComplete() {
		if (hasInited) {
			llStateDownloading.setVisibility(View.GONE);
			llStateDownloadWaiting.setVisibility(View.GONE);
			llStateDownloadFinish.setVisibility(View.VISIBLE);
			llStateDownloadFail.setVisibility(View.GONE);
			pbProgressBar.setVisibility(View.GONE);
			tvSpeed.setVisibility(View.GONE);
			File f = new File(app.getPath());
			app.setFileSize(f.length());
			tvAppSize.setText(FileUtil.formatSize(app.getFileSize()));
			dao.insertIfNotExist(app);
			if(ApkUtil.isApkInstalled(context, app.getPath())){
				btnOpen.setVisibility(View.VISIBLE);
				btnIntall.setVisibility(View.GONE);
			}else{
				btnOpen.setVisibility(View.GONE);
				btnIntall.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Leaves the progress bar's visibility as it was, unlike onProcessing and onComplete.
	 */
	public void onWaiting() {
		if (hasInited) {
			llStateDownloading.setVisibility(View.GONE);
			llStateDownloadWaiting.setVisibility(View.VISIBLE);
			llStateDownloadFinish.setVisibility(View.GONE);
			llStateDownloadFail.setVisibility(View.GONE);
			tvSpeed.setVisibility(View.GONE);
		}
	}

	public void onError() {
		if (hasInited) {
			llStateDownloading.setVisibility(View.GONE);
			llStateDownloadWaiting.setVisibility(View.GONE);
			llStateDownloadFinish.setVisibility(View.GONE);
			llStateDownloadFail.setVisibility(View.VISIBLE);
			tvSpeed.setVisibility(View.GONE);
		}
		
	}
}
