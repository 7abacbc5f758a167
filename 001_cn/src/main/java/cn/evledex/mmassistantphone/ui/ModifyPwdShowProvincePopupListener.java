/*
 * Opens ModifyPwdActivity's province list as a focusable drop-down below the province button,
 * stored in provincePopup so that picking a province can close it.
 */
package cn.evledex.mmassistantphone.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

class ModifyPwdShowProvincePopupListener implements View.OnClickListener {
    final ModifyPwdActivity activity;
    ModifyPwdShowProvincePopupListener(ModifyPwdActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Width matches the province button; height is fixed at 350 pixels.
        activity.provincePopup = new PopupWindow(activity.provinceList, activity.provinceButton.getWidth(), 350, true);
        activity.provincePopup.setFocusable(true);
        activity.provincePopup.setOutsideTouchable(true);
        activity.provincePopup.update();
        // An empty background drawable is set so touches outside the popup can dismiss it.
        BitmapDrawable bitmapdrawable = new BitmapDrawable();
        activity.provincePopup.setBackgroundDrawable(bitmapdrawable);
        activity.provincePopup.showAsDropDown(activity.provinceButton);
    }
}
