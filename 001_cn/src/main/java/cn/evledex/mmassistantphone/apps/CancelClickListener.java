/*
 * Sends clicks on the password form's cancel button to ModifyPwdFragment.goBack, which leaves the
 * form.
 */
package cn.evledex.mmassistantphone.apps;

import android.view.View;

class CancelClickListener implements View.OnClickListener {  
    final ModifyPwdFragment owner;  
  
    CancelClickListener(ModifyPwdFragment owner) {  
      this.owner = owner;  
    }  
  
    public void onClick(View v) {  
    	owner.goBack(v);
} }
