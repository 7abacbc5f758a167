/*
 * Closes the activity's menu popup when Menu or Back is pressed while it is showing and returns
 * true so the key is consumed. Otherwise it returns false and the key passes on.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.KeyEvent;
import android.view.View;

class MenuKeyListener implements android.view.View.OnKeyListener {

	final MainTabHostActivity activity;
	
	MenuKeyListener(MainTabHostActivity activity) {
		this.activity = activity;
	}
	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
				&& activity.menuPopup.isShowing()) {
			activity.menuPopup.dismiss();
			result = true;
		}
		
		return result;
	}

}
