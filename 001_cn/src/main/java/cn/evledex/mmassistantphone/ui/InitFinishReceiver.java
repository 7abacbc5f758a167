/*
 * Receives a broadcast and posts an InitFinishRunnable with its intent to the activity's UI
 * thread, because that runnable updates the activity and shows a toast; the action is checked
 * there, not here.
 */
package cn.evledex.mmassistantphone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InitFinishReceiver extends BroadcastReceiver {

    final MainTabHostActivity activity;

    InitFinishReceiver(MainTabHostActivity maintabhostactivity) {
        super();
        activity = maintabhostactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.runOnUiThread(new InitFinishRunnable(this, intent));
    }
}
