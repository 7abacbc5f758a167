/*
 * Click listener that finishes LogcatActivity whenever its view is clicked, closing the log
 * screen.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class LogcatCloseListener implements View.OnClickListener {
    final LogcatActivity activity;
    LogcatCloseListener(LogcatActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.finish();
    }
}
