/*
 * Opens LoginActivity's province list as a focusable drop-down under the province button and keeps
 * the new popup in provincePopup, so a selection can dismiss it.
 */
package cn.evledex.mmassistantphone.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

class LoginAreaPopupListener implements View.OnClickListener {
    final LoginActivity activity;
    LoginAreaPopupListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.provincePopup = new PopupWindow(activity.provinceList, activity.provinceButton.getWidth(), activity.getPopupWidth(), true);
        activity.provincePopup.setFocusable(true);
        activity.provincePopup.setOutsideTouchable(true);
        activity.provincePopup.update();
        // An empty background drawable is set so that touches outside the popup can dismiss it.
        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        activity.provincePopup.setBackgroundDrawable(bitmapDrawable);
        activity.provincePopup.showAsDropDown(activity.provinceButton);
    }
}
