/*
 * Handles a city pick in LoginActivity by closing the city popup, making the chosen area the
 * current area and showing its name on the city button.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.evledex.mmcommon.model.AreaInfo;

class LoginCitySelectListener implements AdapterView.OnItemClickListener {
    final LoginActivity activity;

    LoginCitySelectListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (activity.cityPopup != null)
            activity.cityPopup.dismiss();
        AreaInfo area = (AreaInfo) parent.getAdapter().getItem(position);
        activity.currentArea = area;
        activity.cityButton.setText(area.getName());
    }
}
