/*
 * Click listener that moves LoginActivity's page flipper back to its previous page, undoing
 * showNext.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class LoginFlipPrevListener implements View.OnClickListener {
    final LoginActivity activity;
    LoginFlipPrevListener(LoginActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.pageFlipper.showPrevious();
    }
}
