/*
 * Receives the outcome of a queued push install. On success it adds the app to the application's
 * install list and, when a current device is known, builds an InstallRecord from device, user and
 * app fields. It stores that record, reads back the newest row, uploads it and starts a
 * TransferSendTask. Whether the push succeeded or failed, it hands an InstallNotifyRunnable to the
 * UI thread so the list and the queue listeners refresh.
 */
package cn.evledex.mmassistantphone.adapter;

import java.util.List;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DeviceInfo;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.UserInfo;
import cn.evledex.mmassistantphone.upload.InstallHistoryUploadTask;
import cn.evledex.mmassistantphone.upload.TransferSendTask;
import com.shell.adb.InstallCallback;
import com.talrilio.util.log.Logger;
import com.talrilio.util.time.DateTimeUtil;

class InstallResultListener implements InstallCallback {

    /**
     * The AppInfo given at construction supplies the name, package, version and data id for the
     * record; the callback's own parameter is the one added to the install list and sent.
     */
    private final AppInfo appInfo;
    final AppExpandableListAdapter adapter;

    InstallResultListener(AppExpandableListAdapter appExpandableListAdapter, AppInfo info) {
        this.adapter = appExpandableListAdapter;
        this.appInfo = info;
    }

    @Override
    public void onInstallResult(AppInfo appInfo, boolean isSuccess) {
        Logger.log(AppExpandableListAdapter.TAG, "====install success apk:"
                + appInfo.getAppName() + ", path = " + appInfo.getPath()
                + " status = " + appInfo.getState(), false);
        // insert statistics
        Logger.log(AppExpandableListAdapter.TAG, "====install success apk:" + isSuccess, false);

        if (isSuccess) {
            try {
                ((MMAssistantApplication) this.adapter.activity.getApplication()).getInstallApps().add(appInfo);

                // Without a current device nothing is recorded or uploaded, but the app still
                // counts as pushed in the list.
                DeviceInfo mDeviceInfo = MMAssistantApplication.mCurrentDevice;
                if (mDeviceInfo != null) {
                    MMAssistantApplication application = (MMAssistantApplication) this.adapter.activity.getApplicationContext();
                    UserInfo user = application.getCurrentUser();
                    // Without a logged-in user the record uses the device ANDROID_ID as the work
                    // id and empty strings for area code and user name.
                    String workId = user == null ? MMAssistantApplication.ANDROID_ID : user.getId();
                    String area_code = user == null ? "" : user.getArea().getCode();
                    String user_name = user == null ? "" : user.getUserName();

                    InstallRecord insRecord = new InstallRecord();
                    // 工号
                    insRecord.setColumn_work_id(workId);
                    // imei号
                    insRecord.setColumn_imei(mDeviceInfo.getImei());
                    // mac地址
                    insRecord.setColumn_mac(mDeviceInfo.getMacAddress());
                    // 应用名称
                    insRecord.setColumn_app_name(this.appInfo.getAppName());
                    // 应用包名
                    insRecord.setColumn_page_name(this.appInfo.getPackageName());
                    // 安装时间
                    insRecord.setColumn_inst_time(DateTimeUtil.getInstance().format(System.currentTimeMillis()));
                    // fixme:设备序列号( 序列号=imsi)
                    insRecord.setColumn_serial(mDeviceInfo.getImsi());
                    // 手机品牌
                    insRecord.setColumn_phone_brand(mDeviceInfo.getPhone_brand());
                    // 手机型号
                    insRecord.setColumn_phone_model(mDeviceInfo.getPhone_model());
                    // 手机号码
                    insRecord.setColumn_phone_number(mDeviceInfo.getPhoneNumber());
                    // 未上传
                    insRecord.setColumn_upload("0");
                    // 应用版本
                    insRecord.setColumn_app_version(this.appInfo.getVersionName());
                    // 服务端应用id
                    insRecord.setColumn_resource_id(this.appInfo.getDataId());
                    // 地市编码
                    insRecord.setColumn_area_code(area_code);
                    // 用户名
                    insRecord.setColumn_username(user_name);
                    // 管家版本
                    insRecord.setColumn_mm_version(this.adapter.activity.getPackageManager()
                            .getPackageInfo(this.adapter.activity.getPackageName(), 0).versionName);
                    // After inserting, the row with the highest _id is read back, so the upload
                    // task receives the record as stored.
                    this.adapter.installDao.insertRecord(insRecord);
                    List<InstallRecord> records = this.adapter.installDao.queryWhere(" 1=1 order by _id desc limit 0,1"); //it should be the last one, ,but also be the first one
                    Logger.log(AppExpandableListAdapter.TAG, "insertRecord" + records.get(0));
                    InstallHistoryUploadTask installHistoryUploadTask = new InstallHistoryUploadTask(this.adapter.activity);
                    // The upload task runs asynchronously; this method does not wait for it.
                    installHistoryUploadTask.execute(records.get(0));
                    MMAssistantApplication application1 = (MMAssistantApplication) this.adapter.activity.getApplication();
                    // Static flag on the application class marking that at least one successful
                    // install was recorded.
                    MMAssistantApplication.hasInstalled = true;

                    TransferSendTask mTransferSendTask = this.adapter.newInstallTask(appInfo,
                            workId);
                    mTransferSendTask.execute();
                }
            } catch (Exception e) {
                // Any exception here, for example from getPackageInfo, is only printed, and the UI
                // refresh below still runs.
                e.printStackTrace();
            }
        }
        // notifyDataSetChanged must run on the UI thread; runOnUiThread runs it at once when
        // already there and posts it otherwise.
        this.adapter.activity.runOnUiThread(new InstallNotifyRunnable(this));
    }

}
