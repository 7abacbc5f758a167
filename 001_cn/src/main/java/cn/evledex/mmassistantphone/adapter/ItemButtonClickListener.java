/*
 * Handles the row's main install button. The "下载" label starts a download directly when
 * isNetworkConnected is true, shows a confirm dialog when only isMobileConnected is true, and
 * shows a toast when neither is. Any other label pushes the APK to the connected phone if its file
 * is valid, or else offers to clear the missing download.
 */
package cn.evledex.mmassistantphone.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.dialog.DownloadDialog;
import cn.evledex.mmcommon.common.ApkFileHelper;
import cn.evledex.mmcommon.model.AppInfo;
import com.talrilio.util.dialog.DialogUtils;
import com.talrilio.util.network.NetworkUtils2;

class ItemButtonClickListener implements View.OnClickListener {
    final AppExpandableListAdapter adapter;

    private final AppInfo appInfo;

    ItemButtonClickListener(AppExpandableListAdapter appExpandableListAdapter, AppInfo info) {
        this.adapter = appExpandableListAdapter;
        this.appInfo = info;
    }

    @Override
    public void onClick(View v) {
        if (((Button) v).getText().equals("下载")) {
            if (!NetworkUtils2.isNetworkConnected(this.adapter.activity)) {
                if (!NetworkUtils2.isMobileConnected(this.adapter.activity)) {
                    Toast.makeText(this.adapter.activity, "网络不可用,无法下载", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    DownloadDialog downloadDialog = new DownloadDialog(
                            this.adapter.activity, R.style.dl_dialog);
                    downloadDialog.show();
                    // On confirm, DownloadDialogListener calls installRemote for this app.
                    downloadDialog.setCallback(new DownloadDialogListener(this,
                            this.appInfo));
                }

            } else {
                this.adapter.installRemote(this.appInfo);
            }
        } else if (ApkFileHelper.isValidFile(this.appInfo.getPath())) {
            this.adapter.pushApp(this.appInfo);
        } else {
            DialogUtils.showConfirm(this.adapter.activity, "文件已经被删除请重新下载！",
                    new DeleteConfirmListener(this, this.appInfo));

        }
    }
}
