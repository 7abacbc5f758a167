/*
 * Handles an install result for an AppListAdapter2 row. On success it adds the app to the
 * application's install list. When a current device is set, it also stores an install record,
 * uploads the newest stored record and runs the adapter's download task. It then posts
 * InstallNotifyRunnable2 to the UI thread to redraw the list and move the task queue on.
 */
package cn.evledex.mmassistantphone.adapter;

import java.util.List;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.upload.InstallHistoryUploadTask;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DeviceInfo;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.UserInfo;
import com.shell.adb.InstallCallback;
import com.talrilio.util.log.Logger;
import com.talrilio.util.time.DateTimeUtil;

class InstallCallback3 implements InstallCallback {
	final AppListAdapter2 adapter;
	private final AppInfo appInfo;

	InstallCallback3(AppListAdapter2 adapter, AppInfo aif) {
		this.adapter = adapter;
		appInfo = aif;
	}

	@Override
	public void onInstallResult(AppInfo info, boolean result) {
		Logger.debug("CategoryAppAdapter", "====install success apk:"
				+ info.getAppName() + ", path = " + info.getPath());
		Logger.debug("CategoryAppAdapter",
				"====install success apk:" + result);
		// Any exception in this block is caught and printed, so the UI update below still runs.
		if (result) {
			try {
				((MMAssistantApplication) adapter.activity.getApplication()).getInstallApps().add(info);
				DeviceInfo infoT = MMAssistantApplication.mCurrentDevice;
				// Without a current device no record is written, but the app has already been
				// added to the install list.
				if (infoT != null) {
					UserInfo ui = ((MMAssistantApplication) adapter.activity
							.getApplicationContext()).getCurrentUser();
					// 安装日志埋点

					String amsId = (ui == null) ? MMAssistantApplication.ANDROID_ID
							: ui.getId();
					String area_code = (ui == null) ? "" : ui.getArea()
							.getCode();
					String user_name = (ui == null) ? "" : ui.getUserName();

					// The record's fields come from the AppInfo given to the constructor. The
					// install list and download task use the AppInfo passed back by the installer.
					InstallRecord ir = new InstallRecord();
					ir.setColumn_work_id(amsId);
					ir.setColumn_imei(infoT.getImei());
					ir.setColumn_mac(infoT.getMacAddress());
					ir.setColumn_app_name(appInfo.getAppName());
					ir.setColumn_page_name(appInfo.getPackageName());
					ir.setColumn_inst_time(DateTimeUtil.getInstance().format(
							System.currentTimeMillis()));
					ir.setColumn_serial(infoT.getImsi());
					ir.setColumn_phone_brand(infoT.getPhone_brand());
					ir.setColumn_phone_model(infoT.getPhone_model());
					ir.setColumn_phone_number(infoT.getPhoneNumber());
					ir.setColumn_upload("0");
					ir.setColumn_app_version(appInfo.getVersionName());
					ir.setColumn_resource_id(appInfo.getDataId());
					ir.setColumn_area_code(area_code);
					ir.setColumn_username(user_name);
					String mmversion = adapter.activity.getPackageManager()
							.getPackageInfo(adapter.activity.getPackageName(), 0).versionName;
					ir.setColumn_mm_version(mmversion);

					adapter.dbHelper.insertRecord(ir);
					// Reads back the row with the highest _id, which is taken as the one just
					// inserted, so the upload gets the stored record.
					List<InstallRecord> list = adapter.dbHelper
							.queryWhere(" 1=1 order by _id desc limit 0,1");
					InstallRecord record = list.get(0);
					Logger.debug("CategoryAppAdapter",
							"insertRecord" + record);
					new InstallHistoryUploadTask(adapter.activity).execute(record);
					adapter.createDownloadTask(info, amsId).execute();

					MMAssistantApplication app = (MMAssistantApplication) adapter.activity
							.getApplication();
					MMAssistantApplication.hasInstalled = true;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		adapter.activity.runOnUiThread(new InstallNotifyRunnable2(this));
	}
}
