/*
 * Handles the open-or-install button of a download row. The "打开" label opens the app stored in the
 * button's tag; any other label hands that app's APK to the system installer.
 */
package cn.evledex.mmassistantphone.adapter;

import android.view.View;
import android.widget.Button;

import cn.evledex.mmcommon.model.AppInfo;

class OpenOrInstallClickListener implements android.view.View.OnClickListener {
    final DownloadListAdapter2 adapter;
    OpenOrInstallClickListener(DownloadListAdapter2 da) {
        adapter = da;
    }

    @Override
    public void onClick(View arg0) {
        AppInfo tmp = (AppInfo) arg0.getTag();
        if (((Button) arg0).getText().equals("打开")) {
            adapter.openApp(tmp);
        } else {

            adapter.installApk(tmp);
        }
    }
}
