/*
 * Handles a city pick in ModifyPwdActivity: closes the city popup if it is open, sets the tapped
 * area as selectedArea for the password request, and shows its name on the city button.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.evledex.mmcommon.model.AreaInfo;

class ModifyPwdCitySelectListener implements AdapterView.OnItemClickListener {
    final ModifyPwdActivity activity;

    ModifyPwdCitySelectListener(ModifyPwdActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        if (activity.cityPopup != null)
            activity.cityPopup.dismiss();
        AreaInfo area = (AreaInfo) adapterview.getAdapter().getItem(position);
        activity.selectedArea = area;
        activity.cityButton.setText(area.getName());
    }
}
