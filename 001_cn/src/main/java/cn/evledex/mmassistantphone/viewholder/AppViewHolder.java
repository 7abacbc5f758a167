/*
 * Holds the views of one download list row, looked up once from its parent view, and switches
 * their texts and visibility to match an app's download state. A caller packs progress strings
 * with toMap and passes them to bindData, which fills the size, speed and percent views and then
 * lets updateState pick a show method from the download state code. The show methods build on
 * resetButtons as a baseline and differ only in which controls they hide or reveal.
 */
package cn.evledex.mmassistantphone.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.common.ApkFileHelper;
import com.talrilio.util.log.Logger;

import java.util.HashMap;

/**
 * 
 * 类名称: AppViewHolder<br>
 * 类描述: 应用条目信息显示文本和按键<br>
 */
public class AppViewHolder {

	public CheckBox checkBox;
	public TextView nameText;// 应用名称
	public TextView sizeText; // 应用大小
	public TextView speedText; // 应用速度
	public TextView percentText; // 百分比
	public ImageView icon; // 应用图标
	public ProgressBar progressBar;
	public Button pauseButton;
	public Button deleteButton;
	public Button continueButton;
	public Button waitButton;

	public TextView statusText; // 应用下载状态
	public LinearLayout controlLayout;
	public LinearLayout redownLayout;
	public Button deleteButton2;

	// ViewHolder是否成功初始化
	private boolean initialized = false;

	/**
	 * With a null parentView every field stays null and initialized stays false, so every later
	 * view change on this holder is skipped.
	 */
	public AppViewHolder(View parentView) {
		Logger.log("ViewHolder", "###ViewHolder parentView=" + parentView);
		if (parentView != null) {
			checkBox = (CheckBox) parentView.findViewById(R.id.app_check);
			icon = (ImageView) parentView.findViewById(R.id.app_icon);
			nameText = (TextView) parentView.findViewById(R.id.app_name);
			sizeText = (TextView) parentView.findViewById(R.id.app_size);
			speedText = (TextView) parentView.findViewById(R.id.app_speed);
			percentText = (TextView) parentView.findViewById(R.id.app_percent);
			progressBar = (ProgressBar) parentView
					.findViewById(R.id.progress_bar);
			pauseButton = (Button) parentView.findViewById(R.id.btn_pause);
			deleteButton = (Button) parentView.findViewById(R.id.btn_delete);
			continueButton = (Button) parentView.findViewById(R.id.btn_continue);
			waitButton = (Button) parentView.findViewById(R.id.btn_wait);
			statusText = (TextView) parentView.findViewById(R.id.app_status);
			controlLayout = (LinearLayout) parentView.findViewById(R.id.app_control_layout);
			redownLayout = (LinearLayout) parentView.findViewById(R.id.app_redown_layout);
			deleteButton2 = (Button) parentView.findViewById(R.id.btn_delete2);
			
			initialized = true;
		}
	}
	
	/**
	 * Keys are positions 0 to 5 in argument order; bindData reads only keys 1 to 4.
	 */
	public static HashMap<Integer, String> toMap(String appID, String nowSize, String totalSize, String nowSpeed, String percent, String fileLocalPath) {
		HashMap<Integer, String> data = new HashMap<Integer, String>();

		data.put(0, appID);
		data.put(1, nowSize);
		data.put(2, totalSize);
		data.put(3, nowSpeed);
		data.put(4, percent);
		data.put(5, fileLocalPath);
		return data;
	}

	/**
	 * Baseline look: control bar with pause and speed shown, and continue, wait and redownload
	 * hidden.
	 */
	public void resetButtons(){
		if(initialized){
			controlLayout.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.GONE);
			redownLayout.setVisibility(View.GONE);
			speedText.setVisibility(View.VISIBLE);
			waitButton.setVisibility(View.GONE);
		}
	}
	
	public void updateState(AppInfo appInfo){
		// Codes 0, 1, 3, 5, 6 and 9 each pick one look; any other code leaves the views as they
		// are.
		switch (appInfo.getDownloadState()) {
		case 0:
			resetButtons();
			break;
		case 1:
			showCompleted();
			break;
		case 3:
			showContinue();
			break;
		case 5:
			showDownloading();
			break;
		case 6:
			showWaiting();
			break;
		case 9:
			showRedownload();
			break;
		default:
			break;
		}
	}

	public void bindData(AppInfo appInfo, HashMap<Integer, String> rsp) {
		Logger.log("ViewHolder", "###ViewHolder hasInit=" + initialized);
		if (initialized) {
			// A null or empty string gives 0; a non-numeric string throws NumberFormatException.
			String now = rsp.get(1);
			long nowSize = 0;
			if (! TextUtils.isEmpty(now))
				nowSize = Long.parseLong(rsp.get(1));

			String sizeTemp = rsp.get(2);
			long toSize = 0;
			if (!TextUtils.isEmpty(sizeTemp))
				toSize = Long.parseLong(sizeTemp);

			// Shows current size over total size, both formatted by ApkFileHelper.
			sizeText.setText(ApkFileHelper.formatFileSize(nowSize) + "/"
					+ ApkFileHelper.formatFileSize(toSize));
			
			String nowSpeed = rsp.get(3);
			// The speed gets "K/S" appended, so "120" shows as "120K/S".
			if (!TextUtils.isEmpty(nowSpeed))
				speedText.setText(nowSpeed + "K/S");
			else
				speedText.setText("0K/S");
			
			String percent = rsp.get(4);
			if ((TextUtils.isEmpty(percent))){
				progressBar.setProgress(0);
				percentText.setText("0%"); 
			}
			else{
				// "45" sets the bar to 45 and the label to "45%".
				int percentInt = Integer.parseInt(percent);
				progressBar.setProgress(percentInt);
				percentText.setText(percentInt + "%");
			}
			
			// Runs after the texts are set so visibility reflects the current state.
			updateState(appInfo);
		}
	}

	public void hideTransferControls() {
		if (initialized) {
			// INVISIBLE keeps the speed text's space in the layout, while the buttons collapse
			// with GONE.
			speedText.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
		}
	}
	
	public void showContinue(){
		if (initialized) {
			// Starts from the baseline, then swaps pause for continue and hides the speed.
			resetButtons();
			pauseButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.VISIBLE);
			speedText.setVisibility(View.GONE);
		}
	}
	
	public void showDownloading(){
		if (initialized) {
			// Matches the baseline apart from restating pause, continue and speed.
			resetButtons();
			pauseButton.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.GONE);
			speedText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * This calls resetButtons first, so controlLayout, redownLayout and waitButton do not keep
	 * what the previous state set.
	 */
	public void showCompleted() {
		if (initialized) {
			resetButtons();
			hideTransferControls();
			// Sets both label and background; no other show method resets these, so they persist
			// until overwritten.
			statusText.setText("下载完成");
			statusText.setBackgroundResource(R.drawable.install_success);
		}
	}
	
	public void showWaiting() {
		if (initialized) {
			// Unlike the other states it skips resetButtons and sets controlLayout, waitButton and
			// redownLayout itself; pause and continue are hidden and speed is made invisible.
			hideTransferControls();
			controlLayout.setVisibility(View.VISIBLE);
			waitButton.setVisibility(View.VISIBLE);
			redownLayout.setVisibility(View.GONE);
		}
	}
	
	public void showRedownload(){
		if (initialized) {
			hideTransferControls();
			// The click listener redownloads only on this label; showCompleted may have replaced it.
			statusText.setText("重新下载");
			// Swaps the control bar for the redownload layout.
			controlLayout.setVisibility(View.GONE);
			redownLayout.setVisibility(View.VISIBLE);
		}
	}
}
