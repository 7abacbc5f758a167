/*
 * Updates the rows of DownloadListFragment2 from download broadcasts. The int extra "type" picks
 * the action: 10, 11 and 13 redraw the whole list, and every other type reads the "appinfo"
 * parcelable first. Type 0 shows live progress from the string extras, types 3, 5, 9 and 12 store
 * the new state in the adapter and the row, and type 6 also switches between the list and the
 * empty layout. A separate ".nothing" action re-runs the fragment's onResume().
 */
package cn.evledex.mmassistantphone.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.evledex.mmassistantphone.viewholder.AppViewHolder;
import cn.evledex.mmcommon.model.AppInfo;
import com.talrilio.util.log.Logger;

import java.util.HashMap;

public class DownloadReceiver extends BroadcastReceiver {

    final DownloadListFragment2 downloadFragment;

    public DownloadReceiver(DownloadListFragment2 downloadListFragment2) {
        this.downloadFragment = downloadListFragment2;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() is called on the intent without a null check, so every intent delivered here
        // needs an action.
        if (intent != null && intent.getAction().equals("cn.evledex.mmassistantphone.DownloadReceiver")) {
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 10:
                case 11:
                case 13:
                    downloadFragment.adapter.notifyDataSetChanged();
                    break;
                // Any type other than 10, 11 or 13 reads the "appinfo" extra, including the -1
                // used when "type" is missing, which then matches no inner case and only logs.
                default:
                    AppInfo appInfo = intent.getParcelableExtra("appinfo");
                    Log.i(DownloadListFragment2.TAG, "#####" + appInfo.hashCode() + " " + appInfo.appName + " " + appInfo.getDownloadState());
                    switch (type) {
                        case 0:
                            // The progress strings are packed with the download URL and "false"
                            // into the map that AppViewHolder.bindData() expects.
                            HashMap<Integer, String> map = AppViewHolder.toMap(appInfo.getDownloadUrl(),
                                    intent.getStringExtra("process_downloadsize"),
                                    intent.getStringExtra("process_totalsize"),
                                    intent.getStringExtra("process_speed"),
                                    intent.getStringExtra("process_progress"),
                                    "false");
                            // Rows are found by a tag equal to the app's package name, so each row
                            // view must carry that tag or its updates will not reach it.
                            View rootView = downloadFragment.listView.findViewWithTag(appInfo.getPackageName());
                            AppViewHolder viewHolder = new AppViewHolder(rootView);
                            if (viewHolder != null) {
                                viewHolder.bindData(appInfo, map);
                            }
                            break;
                        case 3:
                        case 5:
                        case 9:
                        case 12:
                            Log.i("hhd", "$$re " + type + "   " + appInfo.appName + "  " + appInfo.getDownloadState());
                            // The adapter copy is updated as well as the visible row, so the row
                            // keeps the new state when the list redraws it later.
                            downloadFragment.adapter.updateAppInfo(appInfo);
                            rootView = downloadFragment.listView.findViewWithTag(appInfo.getPackageName());
                            viewHolder = new AppViewHolder(rootView);
                            if (viewHolder != null) {
                                viewHolder.updateState(appInfo);
                            }
                            break;
                        case 6:
                            // Type 6 is written into the state of the received AppInfo before the
                            // row is updated with it.
                            appInfo.setDownloadState(type);
                            // A missing or empty adapter hides the header and list and shows the
                            // empty layout; otherwise the list is shown.
                            if (downloadFragment.adapter == null || downloadFragment.adapter.isEmpty()) {
                                downloadFragment.headerLayout.setVisibility(View.GONE);
                                downloadFragment.listView.setVisibility(View.GONE);
                                downloadFragment.emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                downloadFragment.headerLayout.setVisibility(View.VISIBLE);
                                downloadFragment.listView.setVisibility(View.VISIBLE);
                                downloadFragment.emptyLayout.setVisibility(View.GONE);
                            }
                            rootView = downloadFragment.listView.findViewWithTag(appInfo.getPackageName());
                            viewHolder = new AppViewHolder(rootView);
                            if (viewHolder != null) {
                                viewHolder.updateState(appInfo);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        } else if (intent != null && intent.getAction().equals("cn.evledex.mmassistantphone.DownloadReceiver.nothing")) {
             Logger.log(DownloadListFragment2.TAG, " $$$NOTHING " + intent.getAction());
            // Calls the fragment's onResume() directly, so whatever that method reloads runs again
            // without a lifecycle change.
            downloadFragment.onResume();
        }

    }

}
