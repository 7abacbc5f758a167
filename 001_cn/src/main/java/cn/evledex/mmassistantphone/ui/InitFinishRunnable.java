/*
 * Runs on the UI thread for InitFinishReceiver and acts only on the finish_pull_data action. It
 * logs the event, shows a short toast, passes the intent to handleIntentData and then calls
 * onDeviceInitFinished, in that order.
 */
package cn.evledex.mmassistantphone.ui;

import android.content.Intent;
import android.widget.Toast;

import com.talrilio.util.log.Logger;

class InitFinishRunnable implements Runnable {

    final InitFinishReceiver receiver;
    private final Intent intent;

    InitFinishRunnable(InitFinishReceiver initfinishreceiver, Intent intent) {
        super();
        receiver = initfinishreceiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (intent.getAction().equals("cn.evledex.mmassistant.finish_pull_data")) {
            Logger.log(MainTabHostActivity.TAG, "MainTabHostActivity: receive broadcase that finishing initial device", true);
            Toast.makeText(receiver.activity, "\u8bbe\u5907\u521d\u59cb\u5316\u5b8c\u6210", Toast.LENGTH_SHORT).show();
            receiver.activity.handleIntentData(intent);
            receiver.activity.onDeviceInitFinished();
        }
    }
}
