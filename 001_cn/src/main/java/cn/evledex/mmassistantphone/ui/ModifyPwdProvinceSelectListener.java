/*
 * Handles a province pick in ModifyPwdActivity: closes the province popup, shows the province name
 * and clears the city text.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.evledex.mmcommon.model.AreaInfo;

class ModifyPwdProvinceSelectListener implements AdapterView.OnItemClickListener {
    final ModifyPwdActivity activity;

    ModifyPwdProvinceSelectListener(ModifyPwdActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        if (activity.provincePopup != null)
            activity.provincePopup.dismiss();
        AreaInfo area = (AreaInfo) adapterview.getAdapter().getItem(position);
        activity.provinceButton.setText(area.getName());
        activity.cityButton.setText("");
        // Code 0000 makes the province itself the selectedArea and hides the city button; any
        // other code clears selectedArea, so a city must be picked, and loads that province's
        // cities.
        if (area.getCode().equals("0000")) {
            activity.selectedArea = area;
            activity.cityButton.setVisibility(View.GONE);
        } else {
            activity.selectedArea = null;
            activity.loadCities(area);
            activity.cityButton.setVisibility(View.VISIBLE);
        }
    }
}
