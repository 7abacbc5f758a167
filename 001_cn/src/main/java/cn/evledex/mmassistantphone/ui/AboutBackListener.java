/*
 * Click listener that forwards every click, with its view, to the owning AboutActivity's
 * onBackClick handler.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class AboutBackListener implements View.OnClickListener {
    final AboutActivity activity;
    AboutBackListener(AboutActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.onBackClick(v);
    }
}
