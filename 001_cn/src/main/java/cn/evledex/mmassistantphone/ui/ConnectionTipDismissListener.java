/*
 * Button handler for the alert that ConnectionTipRunnable shows: it dismisses the activity's
 * stored dialog and sets the field back to null, so a later run of ConnectionTipRunnable can show
 * the alert again.
 */
package cn.evledex.mmassistantphone.ui;

import android.content.DialogInterface;

class ConnectionTipDismissListener implements android.content.DialogInterface.OnClickListener {

    final ConnectionTipRunnable runnable;

    ConnectionTipDismissListener(ConnectionTipRunnable connectiontiprunnable) {
        super();
        runnable = connectiontiprunnable;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        runnable.activity.dialog.dismiss();
        runnable.activity.dialog = null;
    }
}
