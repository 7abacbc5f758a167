package cn.evledex.mmassistantphone.ui;

import cn.evledex.mmassistantphone.R;

class ConnectionTabRunnable implements Runnable {

    final MainTabHostActivity activity;

    ConnectionTabRunnable(MainTabHostActivity maintabhostactivity) {
        super();
        activity = maintabhostactivity;
    }

    @Override
    public void run() {
        // Dismisses the open dialog, if there is one, then checks the connection tab button and
        // shows the device (checking the button that is already checked changes no page).
        if (activity.dialog != null) {
            activity.dialog.dismiss();
            activity.dialog = null;
        }
        activity.mainTabGroup.check(R.id.rbtn_connection);
        activity.tabHost.setCurrentTabByTag("DeviceInfo");
    }
}
