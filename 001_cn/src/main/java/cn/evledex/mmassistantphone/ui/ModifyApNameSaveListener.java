/*
 * Click listener that delegates each click to ModifyAPNameActivity's validateAndSave method and
 * does nothing else itself.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class ModifyApNameSaveListener implements View.OnClickListener {
    final ModifyAPNameActivity activity;
    ModifyApNameSaveListener(ModifyAPNameActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.validateAndSave();
    }
}
