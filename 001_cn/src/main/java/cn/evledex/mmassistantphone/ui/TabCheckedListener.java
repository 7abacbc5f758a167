/*
 * Switches the tab host to the tab for the checked bottom radio button and sets the matching top
 * bar title, then refreshes the bottom buttons.
 */
package cn.evledex.mmassistantphone.ui;

import android.widget.RadioGroup;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;

class TabCheckedListener implements
		android.widget.RadioGroup.OnCheckedChangeListener {

	final MainTabHostActivity activity;
	
	/**
	 * Holds the previously checked id. It starts at 0 rather than NO_ID (-1), so the first check
	 * does not clear the top bar group.
	 */
	private int checkedId;
	
	TabCheckedListener(MainTabHostActivity activity) {
		this.activity = activity;
		
		checkedId = 0;
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Going from no selection (NO_ID) to a real id clears the top bar group's check. A change
		// to NO_ID matches no case but still calls updateBottomButtons.
		if ((this.checkedId == RadioGroup.NO_ID)
				&& (checkedId != RadioGroup.NO_ID)) {
			activity.topBarGroup.clearCheck();
		}
		this.checkedId = checkedId;

		switch (checkedId) {
		case R.id.rbtn_recommend:
			activity.tabHost.setCurrentTabByTag("Recommend");
			activity.topBarTitle.setText(activity.getString(R.string.recommend));
			break;
		case R.id.rbtn_category:
			activity.tabHost.setCurrentTabByTag("Category");
			activity.topBarTitle.setText(activity.getString(R.string.type));
			break;
		case R.id.rbtn_province_and_city:
			activity.tabHost.setCurrentTabByTag("ProvinceAndCity");
			activity.topBarTitle.setText(activity.getString(R.string.tab_province));
			break;
		case R.id.rbtn_report:
			activity.tabHost.setCurrentTabByTag("InstallRecord");
			activity.topBarTitle.setText(activity.getString(R.string.report));
			break;
		case R.id.rbtn_connection:
			// 没有USB设备连接时，连接页为热点连接
			activity.tabHost.setCurrentTabByTag(((MMAssistantApplication) activity.getApplication()).mConnectState == -1
					? "ApConnection" : "DeviceInfo");
			activity.topBarTitle.setText(R.string.connection);
			break;
		}
		activity.updateBottomButtons();
	}

}
