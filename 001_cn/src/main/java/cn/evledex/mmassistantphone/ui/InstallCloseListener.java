/*
 * Click listener that closes InstallActivity by calling finish whenever its view is clicked.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class InstallCloseListener implements View.OnClickListener {
    final InstallActivity activity;
    InstallCloseListener(InstallActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.finish();
    }
}
