/*
 * Connection callback for MainTabHostActivity: each connection starts the activity's background
 * task, and a disconnection does nothing.
 */
package cn.evledex.mmassistantphone.ui;

import cn.evledex.mmassistantphone.service.ConnectionCallback;

class MainServiceListener implements ConnectionCallback {

    final MainTabHostActivity activity;

    MainServiceListener(MainTabHostActivity maintabhostactivity) {
        super();
        activity = maintabhostactivity;
    }

    @Override
    public void onConnected() {
        activity.runBackgroundTask();
    }

    @Override
    public void onDisconnected() {
    }
}
