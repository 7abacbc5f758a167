/*
 * Click listener that closes ModifyAPNameActivity by calling finish when its view is clicked,
 * without saving.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class ModifyApNameBackListener implements View.OnClickListener {
    final ModifyAPNameActivity activity;
    ModifyApNameBackListener(ModifyAPNameActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.finish();
    }
}
