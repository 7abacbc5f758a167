/*
 * Keeps the static installRecordManager of MainTabHostActivity in step with download broadcasts.
 * Batch types carry a list of AppInfo objects, and all other types carry one AppInfo. After any
 * intent with the right action, the activity is given the manager's new count.
 */
package cn.evledex.mmassistantphone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.evledex.mmassistantphone.viewholder.AppViewHolder;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.HashMap;

/**
 * Applies download events, chosen by the "type" extra, to the shared static installRecordManager. It
 * then updates the activity's download count.
 */
public class DownloadReceiver extends BroadcastReceiver {

    final MainTabHostActivity activity;

    public DownloadReceiver(MainTabHostActivity maintabhostactivity) {
        super();
        activity = maintabhostactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored entirely, including the count update at the
        // end.
        if (intent != null && intent.getAction().equals("cn.evledex.mmassistantphone.DownloadReceiver")) {
            // A missing type reads as -1, which no case matches, so only the count update runs.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 10:
                    // Types 10 and 13 carry a list under "appinfos". Every entry is stamped with
                    // download state 3 (type 10) or 5 (type 13) before it is passed to
                    // updateAppInfo.
                    for (AppInfo appinfo : intent.<AppInfo>getParcelableArrayListExtra("appinfos")) {
                        appinfo.setDownloadState(3);
                        MainTabHostActivity.installRecordManager.updateAppInfo(appinfo);
                    }
                    break;
                case 11:
                    MainTabHostActivity.installRecordManager.clearList();
                    break;
                case 13:
                    for (AppInfo appinfo : intent.<AppInfo>getParcelableArrayListExtra("appinfos")) {
                        appinfo.setDownloadState(5);
                        MainTabHostActivity.installRecordManager.updateAppInfo(appinfo);
                    }
                    break;
                default: {
                    // All other types read one AppInfo under "appinfo" before the inner switch, so
                    // it is read even for types that no case handles.
                    AppInfo appinfo = (AppInfo) intent.getParcelableExtra("appinfo");
                    switch (type) {
                        case 0: {
                            // Builds the progress map from the download URL, the four "process_"
                            // string extras and the literal "false", then hands it to
                            // updateDownload together with the AppInfo.
                            HashMap<Integer, String> progress = AppViewHolder.toMap(appinfo.getDownloadUrl(),
                                    intent.getStringExtra("process_downloadsize"),
                                    intent.getStringExtra("process_totalsize"),
                                    intent.getStringExtra("process_speed"),
                                    intent.getStringExtra("process_progress"), "false");
                            MainTabHostActivity.installRecordManager.updateDownload(appinfo, progress);
                            break;
                        }
                        case 1:
                            // Completion removes the entry and shows a toast with the app name,
                            // but only when the AppInfo has a non-empty path; with an empty path
                            // nothing changes.
                            if (!TextUtils.isEmpty(appinfo.getPath())) {
                                MainTabHostActivity.installRecordManager.removeFromList(appinfo);
                                Toast.makeText(activity.context,
                                        new StringBuilder(String.valueOf(appinfo.getAppName()))
                                        .append(" \u4E0B\u8F7D\u5B8C\u6210").toString(), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 3:
                        case 5:
                        case 9:
                        case 12:
                            // For these types the download state the sender set on the AppInfo is
                            // kept as it is; it is only logged before the update.
                            Log.w(MainTabHostActivity.TAG,
                                    "dm--===>" + type + "  " + appinfo.hashCode() + " "
                                    + appinfo.appName + " " + appinfo.getDownloadState());
                            MainTabHostActivity.installRecordManager.updateAppInfo(appinfo);
                            break;
                        case 4:
                            MainTabHostActivity.installRecordManager.removeFromList(appinfo);
                            break;
                        case 6: {
                            Log.i(MainTabHostActivity.TAG, "----Main receiver add " + appinfo.appName);
                            // Type 6 is written into the AppInfo as its download state. An AppInfo
                            // with an empty download URL is not added, and is_paused defaults to
                            // false when the extra is absent.
                            appinfo.setDownloadState(type);
                            boolean paused = intent.getBooleanExtra("is_paused", false);
                            if (!TextUtils.isEmpty(appinfo.getDownloadUrl())) {
                                MainTabHostActivity.installRecordManager.addDownload(appinfo, paused);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
            }
            // Runs after every handled type, unknown ones included, so the activity always gets
            // the manager's current count.
            activity.updateDownloadCount(MainTabHostActivity.installRecordManager.getCount());
        }
    }
}
