/*
 * For offline login, validates LoginActivity's input and on success flips to the confirmation
 * page, filling its alert text with the trimmed user name.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;

class LoginOfflineConfirmListener implements View.OnClickListener {
    final LoginActivity activity;
    LoginOfflineConfirmListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (LoginActivity.validateInputOf(activity, true)) {
            activity.pageFlipper.showNext();
            // The confirmation page is the flipper's second child; its alert view may be absent,
            // so it is checked for null.
            View secondaryView = activity.pageFlipper.getChildAt(1);
            View alertView = secondaryView.findViewById(R.id.login_alert);
            if (alertView != null)
                ((TextView) alertView).setText(String.format("你将以【%s】帐号离线登录,请确认是否登录？", new Object[]{activity.nameText.getText().toString().trim()}));
        }
    }
}
