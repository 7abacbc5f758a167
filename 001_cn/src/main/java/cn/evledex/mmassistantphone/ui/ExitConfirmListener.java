/*
 * Positive-button handler for the exit confirmation that MainMenuClickListener shows; confirming
 * finishes the MainTabHostActivity that the menu listener holds.
 */
package cn.evledex.mmassistantphone.ui;

import android.content.DialogInterface;

class ExitConfirmListener implements android.content.DialogInterface.OnClickListener {

    final MainMenuClickListener listener;

    ExitConfirmListener(MainMenuClickListener mainmenuclicklistener) {
        super();
        listener = mainmenuclicklistener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        listener.activity.finish();
    }
}
