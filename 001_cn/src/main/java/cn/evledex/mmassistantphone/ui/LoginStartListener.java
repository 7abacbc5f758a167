/*
 * Starts a new InitializationTask for LoginActivity when the click passes validateInputOf with its
 * flag set to false.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class LoginStartListener implements View.OnClickListener {
    final LoginActivity activity;
    LoginStartListener(LoginActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        if (LoginActivity.validateInputOf(activity, false))
            new InitializationTask(activity).execute();
    }
}
