/*
 * Handles messages for LoginActivity on the handler's looper and acts only on what code 1.
 */
package cn.evledex.mmassistantphone.ui;

import android.os.Handler;
import android.os.Message;

import cn.evledex.mmcommon.model.VersionInfo;
import cn.evledex.mmassistantphone.qrcode.UpdateHelper;

class LoginHandler extends Handler {
    final LoginActivity activity;
    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Code 1 carries a VersionInfo in obj and opens the update dialog; other codes are
            // ignored.
            case 1:
                VersionInfo versionInfo = (VersionInfo) msg.obj;
                UpdateHelper.getInstance().showUpdateDialog(activity, versionInfo);
                break;
        }
    }
}
