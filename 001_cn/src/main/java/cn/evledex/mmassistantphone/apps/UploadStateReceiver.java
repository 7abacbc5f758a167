package cn.evledex.mmassistantphone.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by InstallRecordFragment for the upload_state action; onReceive takes no action.
 */
class UploadStateReceiver extends BroadcastReceiver {
    final InstallRecordFragment installRecordFragment;

    UploadStateReceiver(InstallRecordFragment installRecordFragment) {
        this.installRecordFragment = installRecordFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    };
};
