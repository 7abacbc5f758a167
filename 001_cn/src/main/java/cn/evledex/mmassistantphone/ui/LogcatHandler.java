/*
 * Appends each message's text as a new line to LogcatActivity's log buffer and shows the whole
 * buffer in its log view.
 */
package cn.evledex.mmassistantphone.ui;

import android.os.Handler;
import android.os.Message;

class LogcatHandler extends Handler {
    final LogcatActivity activity;
    LogcatHandler(LogcatActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        activity.logBuffer.append((new StringBuilder(String.valueOf((String) msg.obj))).append("\n").toString());
        activity.logView.setText(activity.logBuffer.toString());
    }
}
