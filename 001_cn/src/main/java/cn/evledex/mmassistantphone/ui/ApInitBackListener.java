/*
 * Click listener that passes each click, with its view, to ApIniteActivity's onBackClick method.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class ApInitBackListener implements View.OnClickListener {
    final ApIniteActivity activity;
    ApInitBackListener(ApIniteActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.onBackClick(v);
    }
}
