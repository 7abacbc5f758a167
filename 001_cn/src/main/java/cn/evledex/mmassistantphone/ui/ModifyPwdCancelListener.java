/*
 * Click listener that closes ModifyPwdActivity through finish without sending any password change
 * request.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class ModifyPwdCancelListener implements View.OnClickListener {
    final ModifyPwdActivity activity;
    ModifyPwdCancelListener(ModifyPwdActivity activity) {
        this.activity = activity;
    }
    public void onClick(View view) {
        activity.finish();
    }
}
