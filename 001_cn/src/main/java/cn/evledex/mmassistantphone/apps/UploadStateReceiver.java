/*
 * Each broadcast triggers a reload of InstallRecordFragment's list after any toast.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;

/**
 * Registered by InstallRecordFragment for the upload_state action: shows the upload state
 * (1 started, 2 all uploaded, 3 some failed) and reloads the list.
 */
class UploadStateReceiver extends BroadcastReceiver {
    final InstallRecordFragment installRecordFragment;

    UploadStateReceiver(InstallRecordFragment installRecordFragment) {
        this.installRecordFragment = installRecordFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, as does any value other than 1 to 3, and shows no toast.
        switch (intent.getIntExtra("upload_state", 0)) {
        case 1:
            Toast.makeText(context, R.string.upload_started, Toast.LENGTH_SHORT).show();
            break;
        case 2:
            Toast.makeText(context, R.string.upload_success, Toast.LENGTH_SHORT).show();
            break;
        case 3:
            Toast.makeText(context, R.string.upload_failed, Toast.LENGTH_SHORT).show();
            break;
        }
        // Runs for every broadcast, whatever the state; it only has an effect while the fragment
        // has created its view.
        installRecordFragment.reloadRecords();
    };
};
