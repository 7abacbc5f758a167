package cn.evledex.mmassistantphone.ui;

import android.view.View;

class BadgeUpdateRunnable implements Runnable {

    final MainTabHostActivity activity;
    private final int count;

    BadgeUpdateRunnable(MainTabHostActivity maintabhostactivity, int i) {
        super();
        activity = maintabhostactivity;
        count = i;
    }

    @Override
    public void run() {
        activity.installTips.setText(String.valueOf(count));
        // Counts of zero or less hide the badge; positive counts show it.
        activity.installTips.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
    }
}
