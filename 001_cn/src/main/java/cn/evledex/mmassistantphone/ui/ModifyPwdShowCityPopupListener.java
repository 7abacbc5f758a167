/*
 * Opens ModifyPwdActivity's city list as a focusable drop-down under the city button and stores it
 * in cityPopup for the selection listener to dismiss.
 */
package cn.evledex.mmassistantphone.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

class ModifyPwdShowCityPopupListener implements View.OnClickListener {
    final ModifyPwdActivity activity;

    ModifyPwdShowCityPopupListener(ModifyPwdActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Width follows the city button; height is a fixed 350 pixels.
        activity.cityPopup = new PopupWindow(activity.cityList, activity.cityButton.getWidth(), 350, true);
        activity.cityPopup.setFocusable(true);
        activity.cityPopup.setOutsideTouchable(true);
        activity.cityPopup.update();
        // An empty background lets touches outside the popup dismiss it.
        BitmapDrawable bitmapdrawable = new BitmapDrawable();
        activity.cityPopup.setBackgroundDrawable(bitmapdrawable);
        activity.cityPopup.showAsDropDown(activity.cityButton);
    }
}
