/*
 * Handles taps on a list row's secondary action button and picks the action from the button's
 * current label. "打开" (open) launches the app, and "更新" (update) installs the APK info stored in
 * the button's tag. Any other label installs the row's own APK if its file is still valid;
 * otherwise it asks the user to confirm clearing the missing download.
 */
package cn.evledex.mmassistantphone.adapter;

import android.view.View;
import android.widget.Button;

import cn.evledex.mmcommon.common.ApkFileHelper;
import cn.evledex.mmcommon.model.AppInfo;
import com.talrilio.util.dialog.DialogUtils;

class ActionButtonClickListener implements View.OnClickListener {

    final AppExpandableListAdapter adapter;
    private final AppInfo appInfo;

    ActionButtonClickListener(AppExpandableListAdapter appExpandableListAdapter, AppInfo info) {
        this.adapter = appExpandableListAdapter;
        this.appInfo = info;
    }

    @Override
    public void onClick(View v) {

        if (((Button) v).getText().equals("打开")) {
            this.adapter.openApp(this.appInfo);
        } else if (((Button) v).getText().equals("更新")) {
            AppInfo info = (AppInfo) v.getTag();
            this.adapter.installLocalApk(info);
        } else {
            // The file check runs at tap time, so a file removed after the row was drawn leads to
            // the confirm dialog instead of an install attempt.
            if (ApkFileHelper.isValidFile(this.appInfo.getPath())) {
                this.adapter.installLocalApk(this.appInfo);
            } else {
                DialogUtils.showConfirm(this.adapter.activity, "文件已经被删除请重新下载！",
                        new DeleteDialogListener(this, this.appInfo));
            }

        }
    }
}
