/*
 * Handles a province pick in LoginActivity: closes the popup, shows the province name and resets
 * the city text.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.evledex.mmcommon.model.AreaInfo;

class LoginAreaSelectListener implements AdapterView.OnItemClickListener {
    final LoginActivity activity;
    LoginAreaSelectListener(LoginActivity activity) {
        this.activity = activity;
    }
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (activity.provincePopup != null)
            activity.provincePopup.dismiss();
        AreaInfo area = (AreaInfo) parent.getAdapter().getItem(position);
        activity.provinceButton.setText(area.getName());
        activity.cityButton.setText("");
        // An area coded 0000 is taken as the final choice and the city button is hidden; any other
        // area clears currentArea until a city is picked, and that province's cities are loaded.
        if (area.getCode().equals("0000")) {
            activity.currentArea = area;
            activity.cityButton.setVisibility(View.GONE);
            activity.cityButton.setText("");
        } else {
            activity.currentArea = null;
            activity.loadCities(area);
            activity.cityButton.setVisibility(View.VISIBLE);
        }
    }
}
