/*
 * Shows LoginActivity's city list in a focusable drop-down under the city button and stores it in
 * cityPopup, so the city selection listener can dismiss it.
 */
package cn.evledex.mmassistantphone.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

class LoginCityPopupListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginCityPopupListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Width matches the city button; the height argument comes from getPopupWidth.
        activity.cityPopup = new PopupWindow(activity.cityList, activity.cityButton.getWidth(), activity.getPopupWidth(), true);
        activity.cityPopup.setFocusable(true);
        activity.cityPopup.setOutsideTouchable(true);
        activity.cityPopup.update();
        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        activity.cityPopup.setBackgroundDrawable(bitmapDrawable);
        activity.cityPopup.showAsDropDown(activity.cityButton);
    }
}
