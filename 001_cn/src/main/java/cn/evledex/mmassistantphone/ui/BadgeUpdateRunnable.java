package cn.evledex.mmassistantphone.ui;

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
        // Counts of zero or less hide the badge (8 is View.GONE); positive counts show it.
        activity.installTips.setVisibility(count <= 0 ? 8 : 0);
    }
}
