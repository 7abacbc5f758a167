/*
 * Backs a list of finished downloads, where each row has a check box, an open-or-install button
 * and a push button. setData filters and stores the records, and getView binds each row and
 * attaches listeners that call back into openApp, installApk and startPush. The selection list is
 * shared with CheckChangeListener and read by deleteSelected and getSelectedCount. Pushes go
 * through the shared TaskQueue. Each InstallTask reports to PushInstallCallback, which logs the
 * install, runs a TransferSendTask and then posts a runnable that advances the queue.
 */
package cn.evledex.mmassistantphone.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.upload.TransferSendTask;
import cn.evledex.mmcommon.storage.StoragePaths;
import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadRecord;
import cn.evledex.mmcommon.common.ApkFileHelper;
import com.shell.adb.InstallTask;
import com.shell.adb.TaskQueue;
import com.talrilio.util.app.PackageUtils;
import com.talrilio.util.image.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DownloadListAdapter2 extends BaseAdapter {
    static final String TAG = DownloadListAdapter2.class.getSimpleName();

    /**
     * Rows in display order; getCount, getItem and getItemId index into it. Every change here is
     * followed by notifyDataSetChanged so the list view stays in step.
     */
    private ArrayList<DownloadRecord> records;
    /**
     * Package-visible so that CheckChangeListener can add and remove entries directly.
     */
    ArrayList<DownloadRecord> selectedRecords;
    /**
     * Maps each record to its app. It is rebuilt by setData and handed out by getRecordAppInfos.
     */
    private Hashtable<DownloadRecord, AppInfo> recordAppInfos;
    Activity activity;
    private Fragment fragment;
    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    private DownloadRecordDAO2 recordDb;
    InstallRecordDAO installRecordDb;

    /**
     * Shared singleton queue of install tasks. startPush caps its size, and PushNotifyRunnable
     * calls scheduleNext after each task reports back.
     */
    TaskQueue pushManager;

    public DownloadListAdapter2(Activity appCompatActivity, Fragment hf) {
        activity = appCompatActivity;
        fragment = hf;
        inflater = LayoutInflater.from(activity);
        records = new ArrayList<DownloadRecord>();
        selectedRecords = new ArrayList<DownloadRecord>();
        recordAppInfos = new Hashtable<DownloadRecord, AppInfo>();

        recordDb = new DownloadRecordDAO2(activity);
        installRecordDb = new InstallRecordDAO(activity);

        pushManager = TaskQueue.getInstance();
        imageLoader = ImageLoader.getInstance(StoragePaths.appIconDir);
    }

    private ColorStateList getColor(int id) {
        return activity.getResources().getColorStateList(id);
    }

    /**
     * Builds a TransferSendTask for the app and id, with PushMessageCallback receiving the byte
     * packets it gets back.
     */
    TransferSendTask createPushTask(AppInfo app, String amsID) {
        TransferSendTask task = new TransferSendTask(activity, app, amsID,
                new PushMessageCallback(this));
        return task;
    }

    /**
     * Sets the label and enabled state from the AppInfo stored as the button's tag. Codes 1, 2, 3
     * and 99 have their own labels, and any other code shows the default label. The button is
     * enabled only for codes 0 and 3, so a code of 5, for example, shows the default label but
     * stays disabled.
     */
    private void updateButtonState(Button button) {
        AppInfo app = (AppInfo) button.getTag();
        switch (app.getState()) {
            case 1:
                button.setText("推送中");
                break;
            case 2:
                button.setText("已推送");
                break;
            case 3:
                button.setText("推送失败");
                break;
            case 99:
                button.setText("等待推送");
                break;
            default:
                button.setText("推送");
                break;
        }

        switch (app.getState()) {
            case 0:
            case 3:
                button.setEnabled(true);
                break;
            default:
                button.setEnabled(false);
                break;
        }
    }

    /**
     * Queues an install of the app unless the queue already holds 10 tasks. With 9 queued, the app
     * is marked 99, its button shows the waiting label and the queue grows to 10. With 10 queued,
     * a toast refuses the push and the task built above is dropped.
     */
    void startPush(DownloadViewHolder holder, AppInfo info) {
        InstallTask installTask = new InstallTask(activity, info,
                new PushInstallCallback(this, info));
        if (pushManager.size() < 10) {
            // The state is set before updateButtonState reads it back through the button's tag.
            // When called from PushClickListener, that tag is this same AppInfo.
            info.setState(99);
            updateButtonState(holder.installButton);
            pushManager.enqueue(installTask);
            notifyDataSetChanged();
        } else {
            Toast.makeText(activity, "推送列表最多允许10个", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launches the app if its package is installed. getLaunchIntentForPackage returns null for a
     * package with no launcher entry, and then nothing happens.
     */
    void openApp(AppInfo info) {
        if (PackageUtils.isInstalled(activity,
                info.getPackageName())) {
            Intent ine = activity.getPackageManager()
                    .getLaunchIntentForPackage(info.getPackageName());
            if (ine != null) {
                activity.startActivity(ine);
            }
        } else {
            Toast.makeText(activity, "此应用已经删除请重新安装!", Toast.LENGTH_LONG)
                    .show();
            // The stale entry is removed from the app-wide installed map, so on the next redraw
            // getView shows the install label instead of the open label.
            MMAssistantApplication.getLocalInstalledApps().remove(
                    info.getPackageName());
            notifyDataSetChanged();
        }
    }

    /**
     * Hands the APK file to the system installer with the package-archive MIME type. The result
     * comes back to the fragment's onActivityResult with request code 120.
     */
    final void installApk(AppInfo app) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(app.getPath())),
                "application/vnd.android.package-archive");
        fragment.startActivityForResult(intent, 120);
    }

    /**
     * Clearing first means a record that was already checked is not added a second time.
     */
    public void selectAll() {
        selectedRecords.clear();
        selectedRecords.addAll(records);
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with the given records, except those whose built path is non-empty but
     * does not parse as an APK. Records with an empty path are kept. The caller's list is also
     * changed by the removeAll below.
     */
    public void setData(List<DownloadRecord> drs) {
        records.clear();
        //删除下载完成后包不存在的记录
        List<DownloadRecord> emptyList = new ArrayList<DownloadRecord>();
        for (DownloadRecord r : drs) {
            // For example, a record whose path no longer parses gets null from parseApkInfo and is
            // dropped. A null record fails the first check, so it is not added to the drop list.
            if (null != r && !TextUtils.isEmpty(r.buildPath()) && null == ApkFileHelper.parseApkInfo(activity, r.buildPath())) {
                emptyList.add(r);
            }
        }
        drs.removeAll(emptyList);
        records.addAll(drs);
        // The export writes each record's app from this map.
        recordAppInfos.clear();
        // Hashtable rejects null keys and values, which is why both null checks come before put.
        for (DownloadRecord r : records) {
            if (r != null && r.getAppInfo() != null) {
                recordAppInfos.put(r, r.getAppInfo());
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedRecords.size();
    }

    public void clearSelection() {
        selectedRecords.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes checked records from both the list and the database. Checked records that are
     * not in the list are skipped. If a delete throws, the loop stops and the selection is not
     * cleared.
     */
    public void deleteSelected() {
        try {
            for (DownloadRecord record : selectedRecords) {
                if (records.contains(record)) {
                    records.remove(record);
                    // By app id: the joined query gives the record the app's _id as its id.
                    recordDb.delete("d_app_id", String.valueOf(record.getAppId()));
                }
            }
            selectedRecords.clear();
            notifyDataSetChanged();
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<DownloadRecord> getRecords() {
        return records;
    }

    public Hashtable<DownloadRecord, AppInfo> getRecordAppInfos() {
        return recordAppInfos;
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int position) {
        return records.get(position);
    }

    public long getItemId(int position) {
        return records.get(position).getId();
    }

    /**
     * Reuses the holder stored on a recycled row. Otherwise it inflates complete_list_item and
     * caches its views in a new holder set as the row's tag.
     */
    public View getView(int position, View arg1, ViewGroup arg2) {
        DownloadViewHolder holder = null;
        if (arg1 == null) {
            holder = new DownloadViewHolder();
            arg1 = inflater.inflate(R.layout.complete_list_item, null);
            holder.checkBox = (CheckBox) arg1.findViewById(R.id.app_check);
            holder.icon = (ImageView) arg1.findViewById(R.id.app_icon);
            holder.appName = (TextView) arg1.findViewById(R.id.app_name);
            holder.appVersion = (TextView) arg1.findViewById(R.id.app_version);
            holder.appSize = (TextView) arg1.findViewById(R.id.app_size);

            holder.installButton = (Button) arg1
                    .findViewById(R.id.app_install);
            holder.localActionButton = (Button) arg1
                    .findViewById(R.id.app_local_action);
            arg1.setTag(holder);
        } else {
            holder = (DownloadViewHolder) arg1.getTag();
        }
        DownloadRecord dr = (DownloadRecord) getItem(position);
        // Non-null only when the record's package is in the app-wide installed map; this picks the
        // open or install label below.
        AppInfo localApp = null;
        if (dr.getAppInfo() != null) {
            localApp = MMAssistantApplication.getLocalInstalledApps().get(
                    dr.getAppInfo().getPackageName());
        }
        // The old listener is removed before setChecked. Without this, a recycled row would add or
        // remove its previous record from the selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedRecords.contains(dr));
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, dr));
        holder.localActionButton.setVisibility(View.VISIBLE);
        // A record without app info is drawn from an empty app, with no file to install.
        AppInfo app = dr.getAppInfo();
        if (app == null) {
            app = new AppInfo();
            app.setPath("");
        }
        Log.i(TAG, "getview" + app + "  " + app.getState());
        // Both buttons carry the app as their tag, and the click listeners and updateButtonState
        // read it from there.
        holder.localActionButton.setTag(app);

        holder.installButton.setTag(app);

        // Icon load errors are printed and skipped, so the rest of the row is still bound.
        try {
            imageLoader.displayImage(activity, app.getIconUrl(),
                    holder.icon);
        }

        catch (IllegalStateException ime) {
            ime.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        holder.appName.setText(app.getAppName());
        holder.appVersion.setText("版本:" + app.getVersionName());
        holder.appSize.setText("大小:" + ApkFileHelper.formatFileSize(app.getFileSize()));

        if (localApp != null) {
            holder.localActionButton.setText("打开");
            holder.localActionButton.setTextColor(this
                    .getColor(R.color.text_color_blue));
            holder.localActionButton.setBackgroundResource(R.drawable.app_btn_open_selector);
        } else {
            holder.localActionButton.setText("安装");
            holder.localActionButton.setTextColor(this
                    .getColor(R.color.text_color_red));
            holder.localActionButton.setBackgroundResource(R.drawable.app_btn_install_selector);
        }
        // A new listener is set on each bind. It reads the app from the button's tag when clicked,
        // so it holds no row state.
        holder.localActionButton
                .setOnClickListener(new OpenOrInstallClickListener(this));

        // 设置安装，推送按钮
        boolean isInstalled = false;
        // If the app's package is in the application's install list, which PushInstallCallback
        // adds to on success, the button shows the pushed label and is disabled whatever its state
        // code.
        List<AppInfo> serverInstalledApps = ((MMAssistantApplication) activity
                .getApplication()).getInstallApps();
        for (AppInfo appTmp : serverInstalledApps) {
            if (appTmp.getPackageName().equals(
                    ((AppInfo) holder.installButton.getTag()).getPackageName())) {
                holder.installButton.setText("已推送");
                holder.installButton.setEnabled(false);
                isInstalled = true;
                break;
            }
        }

        if (!isInstalled) {
            updateButtonState(holder.installButton);
        }

        holder.installButton.setTextColor(this
                .getColor(R.color.text_color_yellow));

        holder.installButton
                .setBackgroundResource(R.drawable.app_btn_push_selector);
        holder.installButton
                .setOnClickListener(new PushClickListener(this, holder));
        return arg1;
    }

}
