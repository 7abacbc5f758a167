/*
 * Sends clicks on the confirm button to ModifyPwdFragment.onConfirm, which validates the input and
 * starts the change.
 */
package cn.evledex.mmassistantphone.apps;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {  
    final ModifyPwdFragment owner;  
  
    ConfirmClickListener(ModifyPwdFragment owner) {  
      this.owner = owner;  
    }  
  
    public void onClick(View v) {  
    	owner.onConfirm(v);
} }
