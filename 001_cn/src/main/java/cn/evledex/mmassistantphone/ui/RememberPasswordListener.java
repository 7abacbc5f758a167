/*
 * Saves the remember-password checkbox state under the remember key in LoginActivity's prefs each
 * time the box changes.
 */
package cn.evledex.mmassistantphone.ui;

import android.widget.CompoundButton;

class RememberPasswordListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;
    RememberPasswordListener(LoginActivity activity) {
        this.activity = activity;
    }
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        activity.prefs.putBoolean("remember", isChecked);
    }
}
