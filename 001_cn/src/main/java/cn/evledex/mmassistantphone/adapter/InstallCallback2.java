/*
 * Receives the result of each install task queued by PushAllClickListener. On success it adds the
 * app to the application's install list. When a current device is known, it also builds an install
 * record from user, device and app fields, stores it, uploads the newest stored record and starts
 * the adapter's follow-up task. On failure all of that is skipped. Either way, a RefreshRunnable
 * on the UI thread redraws the list and notifies the push queue's listeners.
 */
package cn.evledex.mmassistantphone.adapter;

import android.content.pm.PackageInfo;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.upload.InstallHistoryUploadTask;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DeviceInfo;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.UserInfo;
import com.shell.adb.InstallCallback;
import com.talrilio.util.log.Logger;
import com.talrilio.util.time.DateTimeUtil;

import java.util.List;

class InstallCallback2 implements InstallCallback
{
	final PushAllClickListener parent;
	private final AppInfo appInfo;
	InstallCallback2(PushAllClickListener parent, AppInfo appInfo)
	{
		this.parent = parent;
		this.appInfo = appInfo;
	}
	
	@Override
	public void onInstallResult(AppInfo app, boolean success)
	{
		Logger.logDebug("debug", (new StringBuilder("install success apk:")).append(app.getAppName()).append(" --- status : ").append(app.getState()).toString(), false);
		Logger.logDebug("debug", (new StringBuilder("install success apk:")).append(success).toString(), false);
		if (success) {
			((MMAssistantApplication) parent.adapter.activity.getApplication()).getInstallApps().add(app);
			DeviceInfo device = MMAssistantApplication.mCurrentDevice;
			if (null != device) {
				MMAssistantApplication application = (MMAssistantApplication) parent.adapter.activity
						.getApplicationContext();
				UserInfo user = application.getCurrentUser();
				// With no current user, the worker id falls back to
				// MMAssistantApplication.ANDROID_ID, and the area code and user name are left
				// empty.
				String userId = user == null ? MMAssistantApplication.ANDROID_ID : user.getId();
				String areaCode = user == null ? "" : user.getArea().getCode();
				String userName = user == null ? "" : user.getUserName();
				InstallRecord record = new InstallRecord();
				record.setColumn_work_id(userId);
				record.setColumn_imei(device.getImei());
				record.setColumn_mac(device.getMacAddress());
				// Name, package, version and resource id come from the app captured at
				// construction, not from the app passed to this callback.
				record.setColumn_app_name(appInfo.getAppName());
				record.setColumn_page_name(appInfo.getPackageName());
				record.setColumn_inst_time(DateTimeUtil.getInstance().format(System.currentTimeMillis()));
				record.setColumn_serial(device.getImsi());
				record.setColumn_phone_brand(device.getPhone_brand());
				record.setColumn_phone_model(device.getPhone_model());
				record.setColumn_phone_number(device.getPhoneNumber());
				record.setColumn_upload("0");
				record.setColumn_app_version(appInfo.getVersionName());
				record.setColumn_resource_id(appInfo.getDataId());
				record.setColumn_area_code(areaCode);
				record.setColumn_username(userName);
				try {
					// The version recorded is this assistant's own, read from its package info.
					PackageInfo ver = parent.adapter.activity.getPackageManager().getPackageInfo(parent.adapter.activity
							.getPackageName(), 0);
					record.setColumn_mm_version(ver.versionName);
					parent.adapter.installDao.insertRecord(record);
					// Re-reads the row with the highest _id, taken to be the one just inserted,
					// and uploads that stored copy.
					String where = " 1=1 order by _id desc limit 0,1";
					List<InstallRecord> listRecord = parent.adapter.installDao.queryWhere(where);
					InstallRecord record2 = listRecord.get(0);
					new InstallHistoryUploadTask(parent.adapter.activity).execute(new InstallRecord[] { record2 });
					
					// Runs after the upload task is started. Any exception earlier in this block,
					// including an empty query result, skips it.
					parent.adapter.newInstallTask(app, userId).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		parent.adapter.activity.runOnUiThread(new RefreshRunnable(this));
	}
}
