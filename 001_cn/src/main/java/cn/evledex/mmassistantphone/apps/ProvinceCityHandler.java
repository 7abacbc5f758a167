/*
 * Applies load progress and results to ProvinceCityFragment on the looper of the thread that
 * created it, and does nothing once the fragment is destroyed. Case 0 creates the progress dialog
 * on first use or shows it again. Case 1 closes it, records the first load in preferences and
 * rebuilds the tabs, case 2 toasts the string in obj, and case 4 rebuilds the tabs; other codes
 * are ignored.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.evledex.mmassistantphone.qrcode.LoadingDialogs;

class ProvinceCityHandler extends Handler {  
    final ProvinceCityFragment owner;  
  
    ProvinceCityHandler(ProvinceCityFragment owner) {  
      this.owner = owner;  
    }  
  
    @Override
    public void handleMessage(Message msg) {  
    	if (!owner.destroyed) {
      switch (msg.what) {
        
		case 0:
			if (owner.progressDialog == null) {
				owner.progressDialog = LoadingDialogs.createProgressDialog(owner.getActivity());
			} else {
				owner.progressDialog.show();
			}
			owner.showContent(true);
			break;
		case 1:
			if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
				owner.progressDialog.dismiss();
			}
			owner.prefs.putBoolean("covered2046firstload",true);
			owner.filterProvinceCities();
			owner.updateTabs();
			break;
		case 2:
			Toast.makeText(owner.getActivity() , (String)msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case 4:
			owner.filterProvinceCities();
			owner.updateTabs();
			break;
      	}  }
    } }
