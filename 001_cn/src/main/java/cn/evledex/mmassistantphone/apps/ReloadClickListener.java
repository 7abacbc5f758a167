/*
 * Reloads the province data when the failed view's reload button is clicked; clicks from any other
 * view id are ignored.
 */
package cn.evledex.mmassistantphone.apps;

import android.view.View;

import cn.evledex.mmassistantphone.R;

class ReloadClickListener implements View.OnClickListener {  
  final ProvinceCityFragment owner;  
  
  ReloadClickListener(ProvinceCityFragment owner) {  
    this.owner = owner;  
  }  
  
  public void onClick(View v) {  
    switch (v.getId()) {
  case R.id.load_failed_btn_reload:
		owner.reloadData();
		break;  
}     
} }
