/*
 * Receives the result of a queued push install from DownloadListAdapter2. On success it adds the
 * returned app to the application's install list, which getView checks to show the pushed label.
 * When a current device is set, it also writes an install record, uploads the newest stored record
 * and runs a TransferSendTask for the user id or device id. It then posts PushNotifyRunnable so
 * the list redraws and the shared queue starts its next task.
 */
package cn.evledex.mmassistantphone.adapter;

import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.upload.InstallHistoryUploadTask;
import cn.evledex.mmassistantphone.upload.TransferSendTask;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DeviceInfo;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.UserInfo;
import com.shell.adb.InstallCallback;
import com.talrilio.util.time.DateTimeUtil;

class PushInstallCallback implements InstallCallback {
    final DownloadListAdapter2 adapter;
    private final AppInfo appInfo;
    PushInstallCallback(DownloadListAdapter2 da, AppInfo app) {
        adapter = da;
        appInfo = app;
    }

    @Override
    public void onInstallResult(AppInfo info, boolean result) {
        Log.d(DownloadListAdapter2.TAG, "++install success apk:" + info.getAppName()
                + ", path = " + info.getPath());
        Log.d(DownloadListAdapter2.TAG, "install success apk:" + result);
        if (result) {

            try {
                 ((MMAssistantApplication) adapter.activity.getApplication()).getInstallApps().add(info);
                DeviceInfo infoT = MMAssistantApplication.mCurrentDevice;
                // With no current device, nothing is logged or sent, but the install list has
                // already been updated.
                if (infoT != null) {
                    UserInfo ui = ((MMAssistantApplication) adapter.activity
                            .getApplicationContext()).getCurrentUser();
                // 推送日志埋点
                    String amsId = (ui == null) ? MMAssistantApplication.ANDROID_ID
                            : ui.getId();
                    // Area code and user name are empty strings when no user is logged in, and the
                    // id then falls back to ANDROID_ID.
                    String area_code = (ui == null) ? "" : ui.getArea()
                            .getCode();
                    String user_name = (ui == null) ? "" : ui.getUserName();
                // The app name, package, version and resource id come from the constructor's
                // AppInfo. The upload column starts as "0" before InstallHistoryUploadTask gets
                // the record.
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

                adapter.installRecordDb.insertRecord(ir);
                // Reads back the row with the highest _id, taken as the one just inserted, so the
                // uploaded record is the stored one.
                List<InstallRecord> list = adapter.installRecordDb
                        .queryWhere(" 1=1 order by _id desc limit 0,1");
                InstallRecord record = list.get(0);
                Log.d(DownloadListAdapter2.TAG, "insertRecord" + record);
                    new InstallHistoryUploadTask(adapter.activity).execute(record);

                   // The push task uses the AppInfo passed back by the installer, not the
                   // constructor's.
                   TransferSendTask aTask = adapter.createPushTask(
                        info, amsId);
                aTask.execute();

                }
            } catch (PackageManager.NameNotFoundException e) {

                    e.printStackTrace();
                } catch (SQLite3.Exception e) {

                e.printStackTrace();
            }

        }
        // Also reached after either caught exception, so the redraw and scheduleNext still run on
        // the UI thread.
        adapter.activity.runOnUiThread(new PushNotifyRunnable(this));
    }
}
