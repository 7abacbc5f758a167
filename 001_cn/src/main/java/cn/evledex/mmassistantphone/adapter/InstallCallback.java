package cn.evledex.mmassistantphone.adapter;

import java.util.List;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.upload.InstallHistoryUploadTask;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DeviceInfo;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.UserInfo;
import com.talrilio.util.log.Logger;
import com.talrilio.util.time.DateTimeUtil;

/**
 * Handles an install started from the install list. A successful install on a handset whose data
 * was pulled is logged, uploaded and sent to the resident service; the list refreshes either way.
 */
class InstallCallback implements com.shell.adb.InstallCallback {
	final InstallListAdapter adapter;
	private final AppInfo appInfo;

	InstallCallback(InstallListAdapter adapter, AppInfo app) {
		this.adapter = adapter;
		appInfo = app;
	}

	@Override
	public void onInstallResult(AppInfo info, boolean result) {
		Logger.debug(InstallListAdapter.TAG, "install apk:" + info.getAppName() + ", result = " + result);
		if (result) {
			try {
				MMAssistantApplication app = (MMAssistantApplication) adapter.context.getApplicationContext();
				app.getInstallApps().add(info);
				DeviceInfo device = MMAssistantApplication.mCurrentDevice;
				if (device != null) {
					UserInfo ui = app.getCurrentUser();
					String amsId = (ui == null) ? MMAssistantApplication.ANDROID_ID : ui.getId();
					InstallRecord ir = new InstallRecord();
					ir.setColumn_work_id(amsId);
					ir.setColumn_imei(device.getImei());
					ir.setColumn_mac(device.getMacAddress());
					ir.setColumn_app_name(appInfo.getAppName());
					ir.setColumn_page_name(appInfo.getPackageName());
					ir.setColumn_inst_time(DateTimeUtil.getInstance().format(System.currentTimeMillis()));
					ir.setColumn_serial(device.getImsi());
					ir.setColumn_phone_brand(device.getPhone_brand());
					ir.setColumn_phone_model(device.getPhone_model());
					ir.setColumn_phone_number(device.getPhoneNumber());
					// "0" marks the record as not yet uploaded.
					ir.setColumn_upload("0");
					ir.setColumn_app_version(appInfo.getVersionName());
					ir.setColumn_resource_id(appInfo.getDataId());
					ir.setColumn_area_code((ui == null) ? "" : ui.getArea().getCode());
					ir.setColumn_username((ui == null) ? "" : ui.getUserName());
					ir.setColumn_mm_version(adapter.context.getPackageManager()
							.getPackageInfo(adapter.context.getPackageName(), 0).versionName);
					adapter.installer.insertRecord(ir);
					List<InstallRecord> list = adapter.installer.queryWhere(" 1=1 order by _id desc limit 0,1");
					new InstallHistoryUploadTask(adapter.context).execute(list.get(0));
					adapter.createTask(info, amsId).execute();
					MMAssistantApplication.hasInstalled = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		adapter.shellInstaller.notifyListeners();
	}
}
