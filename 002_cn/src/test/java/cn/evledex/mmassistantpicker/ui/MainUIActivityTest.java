package cn.evledex.mmassistantpicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evledex.mmassistantpicker.PickerTestSupport;
import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.service.APAccessoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainUIActivityTest {

	@Test
	public void phoneStartsMainActivityAndTheTabsSwitch() {
		// the phone starts cn.evledex.mmassistantpicker/.MainActivity over adb
		Intent start = new Intent().setComponent(new ComponentName("cn.evledex.mmassistantpicker",
				"cn.evledex.mmassistantpicker.MainActivity"));
		assertEquals(MainUIActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(start, 0).activityInfo.targetActivity);

		PickerTestSupport.sdCardWithSpace();
		MainUIActivity activity = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		TextView title = (TextView) activity.findViewById(R.id.tv_top_bar_title);
		assertEquals(activity.getString(R.string.tab_recommend), tabHost.getCurrentTabTag());
		assertEquals(activity.getString(R.string.tab_recommend), title.getText().toString());

		((RadioGroup) activity.findViewById(R.id.rgroup_main_tab)).check(R.id.rb_category);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.tab_category), title.getText().toString());

		((RadioGroup) activity.findViewById(R.id.rgroup_main_tab)).check(R.id.rb_dl_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.tab_dl_list), tabHost.getCurrentTabTag());
		assertTrue(activity.findViewById(R.id.btn_del_all).isShown());

		// the search for the phone's hotspot starts with the screen
		Intent service = shadowOf(activity).getNextStartedService();
		while (service != null && service.getComponent() == null) {
			service = shadowOf(activity).getNextStartedService();
		}
		assertEquals(APAccessoryService.class.getName(), service.getComponent().getClassName());
	}
}
