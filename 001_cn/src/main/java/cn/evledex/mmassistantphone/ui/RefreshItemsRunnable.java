/*
 * Calls refreshItems on every non-null fragment in the activity's fragmentList, and does nothing
 * when the list is null or empty. The list is read when the runnable runs, not when it is built,
 * so fragments added in between are included.
 */
package cn.evledex.mmassistantphone.ui;

import cn.evledex.mmassistantphone.apps.BaseAppFragment;

class RefreshItemsRunnable implements Runnable {

    final MainTabHostActivity activity;

    RefreshItemsRunnable(MainTabHostActivity maintabhostactivity) {
        super();
        activity = maintabhostactivity;
    }

    @Override
    public void run() {
        if (activity.fragmentList != null && activity.fragmentList.size() > 0) {
            for (BaseAppFragment baseappfragment : activity.fragmentList) {
                if (baseappfragment != null) {
                    baseappfragment.refreshItems();
                }
            }
        }
    }
}
