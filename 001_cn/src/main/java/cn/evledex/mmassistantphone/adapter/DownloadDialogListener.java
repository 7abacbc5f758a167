/*
 * Download dialog callback used by ItemButtonClickListener when isNetworkConnected is false but
 * isMobileConnected is true; confirming starts the download through installRemote.
 */
package cn.evledex.mmassistantphone.adapter;

import cn.evledex.mmassistantphone.dialog.DialogCallback;
import cn.evledex.mmcommon.model.AppInfo;

class DownloadDialogListener implements DialogCallback {

    private final AppInfo appInfo;
    final ItemButtonClickListener clickListener;

    DownloadDialogListener(ItemButtonClickListener itemButtonClickListener, AppInfo info) {
        this.clickListener = itemButtonClickListener;
        this.appInfo = info;
    }

    @Override
    public void onConfirm() {
        this.clickListener.adapter.installRemote(this.appInfo);
    }
}
