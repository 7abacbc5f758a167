/*
 * Switches MainTabHostActivity's tab host and top bar title to match the checked radio button,
 * then asks the activity to refresh its bottom buttons.
 */
package cn.evledex.mmassistantphone.ui;

import android.widget.RadioGroup;

import cn.evledex.mmassistantphone.R;

class MainTabCheckedListener implements android.widget.RadioGroup.OnCheckedChangeListener {

    final MainTabHostActivity activity;
    /**
     * Id from the previous call; -1 means nothing checked, which is the id RadioGroup reports for
     * no selection.
     */
    private int lastCheckedId;

    MainTabCheckedListener(MainTabHostActivity maintabhostactivity) {
        super();
        activity = maintabhostactivity;
        lastCheckedId = -1;
    }

    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
        // The first real selection after none clears the group. clearCheck calls this listener
        // again with -1, which does nothing to the tab. For example, a first tap on rbtn_send
        // still shows SEND, but the group then has no button checked.
        if (lastCheckedId == -1 && checkedId != -1) {
            activity.mainTabGroup.clearCheck();
        }
        lastCheckedId = checkedId;
        // Ids without a case, such as rbtn_connection, leave the tab and title as they are.
        switch (checkedId) {
            case R.id.rbtn_downloadManager:
                activity.tabHost.setCurrentTabByTag("DownloadManager");
                activity.topBarTitle.setText(R.string.tab_download);
                break;
            case R.id.rbtn_send:
                activity.tabHost.setCurrentTabByTag("SEND");
                activity.topBarTitle.setText(R.string.tab_send);
                break;
            case R.id.rbtn_search:
                activity.tabHost.setCurrentTabByTag("SEARCH");
                activity.topBarTitle.setText(R.string.tab_search);
                break;
            default:
                break;
        }
        activity.updateBottomButtons();
    }
}
