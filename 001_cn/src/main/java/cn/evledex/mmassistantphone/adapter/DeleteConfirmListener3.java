/*
 * Positive-button handler for the delete confirmation dialog. On confirm it asks the adapter to
 * remove the captured app, which also deletes the app's task in the download service.
 */
package cn.evledex.mmassistantphone.adapter;

import android.content.DialogInterface;

import cn.evledex.mmcommon.model.AppInfo;

class DeleteConfirmListener3 implements DialogInterface.OnClickListener {
    private final AppInfo appInfo;
    final DownloadListAdapter3 adapter;
    DeleteConfirmListener3(DownloadListAdapter3 adapter,AppInfo appInfo) {
        this.adapter = adapter;
        this.appInfo = appInfo;
    }
    public void onClick(DialogInterface dialog, int which) {
    	adapter.removeDownload(appInfo);
    }
}
