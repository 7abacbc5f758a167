package cn.evledex.mmassistantpicker.fragment;

import static cn.evledex.mmassistantpicker.PickerTestSupport.typeApp;
import static cn.evledex.mmassistantpicker.PickerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evledex.mmassistantpicker.MMApplication;
import cn.evledex.mmassistantpicker.PhonePeer;
import cn.evledex.mmassistantpicker.PickerTestSupport;
import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.ui.MainUIActivity;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The category tab lists the phone's apps by sub-category, then the apps of one. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {

	private PhonePeer phone;

	@After
	public void tearDown() throws Exception {
		phone.stop();
	}

	@Test
	public void subCategoriesThenTheirApps() throws Exception {
		PickerTestSupport.sdCardWithSpace();
		phone = new PhonePeer("12345", new ArrayList<TypeAppInfo>(Arrays.asList(typeApp("1", "应用1", "1", "工具"),
				typeApp("2", "应用2", "1", "工具"), typeApp("3", "应用3", "2", "休闲"))), new ArrayList<BundleAppInfo>(), new ArrayList<BundleAppInfo>());
		final MainUIActivity activity = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		phone.connectPicker((MMApplication) activity.getApplication());
		((RadioGroup) activity.findViewById(R.id.rgroup_main_tab)).check(R.id.rb_category);
		shadowOf(Looper.getMainLooper()).idle();

		final CategoryFragment tab = (CategoryFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(activity.getString(R.string.tab_category));
		final ListView levelOne = (ListView) tab.getView().findViewById(R.id.lv_level_one_list);
		waitFor("sub-categories", new Callable<Boolean>() {
			public Boolean call() {
				return levelOne.getAdapter().getCount() == 1;
			}
		});
		View row = levelOne.getAdapter().getView(0, null, levelOne);
		assertEquals("工具", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("(2)", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());

		levelOne.performItemClick(row, 0, 0);
		ListView levelTwo = (ListView) tab.getView().findViewById(R.id.lv_level_two_list);
		assertEquals(View.VISIBLE, levelTwo.getVisibility());
		assertEquals(2, levelTwo.getAdapter().getCount());
		AppInfo shown = (AppInfo) levelTwo.getAdapter().getItem(0);
		assertEquals("http://127.0.0.1:8080/mm/download?file=" + shown.caid + "&version=1.0", shown.downloadUrl);
		assertEquals("工具", ((TextView) activity.findViewById(R.id.tv_top_bar_title)).getText().toString());

		// the title bar's back button returns to the sub-categories
		activity.findViewById(R.id.btn_back).performClick();
		assertEquals(View.VISIBLE, levelOne.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_back).getVisibility());
	}
}
