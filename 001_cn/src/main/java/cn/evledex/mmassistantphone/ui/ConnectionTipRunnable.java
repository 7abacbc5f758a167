/*
 * Builds a multi-line prompt with StringBuilder and shows it in an alert dialog on
 * MainTabHostActivity. The dialog is kept in the activity's shared dialog field, which
 * ConnectionTipDismissListener and ConnectionTabRunnable also dismiss and clear.
 */
package cn.evledex.mmassistantphone.ui;

import com.talrilio.util.dialog.DialogUtils;

class ConnectionTipRunnable implements Runnable {

    final MainTabHostActivity activity;

    ConnectionTipRunnable(MainTabHostActivity maintabhostactivity) {
        super();
        activity = maintabhostactivity;
    }

    @Override
    public void run() {
        String s = (new StringBuilder()).append("\u8BF7\u5728\u5BA2\u6237\u7684\u624B\u673A\u4E0A\u786E\u8BA4\u8FDE\u63A5\u4E3B\u673A:\n\n").toString();
        s = (new StringBuilder()).append(s).append("1\u3001\u5728\u624B\u673A\u4E0A\u52FE\u9009\"\u4E00\u5F8B\u5141\u8BB8\u4F7F\u7528\u8FD9\u53F0\u4E3B\u673A\u8C03\u8BD5\";\n").toString();
        s = (new StringBuilder()).append(s).append("2\u3001\u5728\u624B\u673A\u4E0A\u70B9\u51FB\"\u786E\u5B9A\"\n").toString();
        // The alert is shown only while no dialog is stored, so repeated runs never stack dialogs;
        // the text is still rebuilt on each run.
        if (activity.dialog == null)
            activity.dialog = DialogUtils.showAlertDialog(activity, "\u8FDE\u63A5\u63D0\u793A", s, new ConnectionTipDismissListener(this));
    }
}
