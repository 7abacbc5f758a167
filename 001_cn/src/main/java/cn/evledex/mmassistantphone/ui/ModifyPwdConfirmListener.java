/*
 * Starts a new ChangePasswordTask only when ModifyPwdActivity.validateInput returns true, so each
 * valid click launches a separate task.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class ModifyPwdConfirmListener implements View.OnClickListener {
    final ModifyPwdActivity activity;
    ModifyPwdConfirmListener(ModifyPwdActivity activity) {
        this.activity = activity;
    }
    public void onClick(View view) {
        if (activity.validateInput()) {
            new ChangePasswordTask(activity).execute();
        }
    }
}
