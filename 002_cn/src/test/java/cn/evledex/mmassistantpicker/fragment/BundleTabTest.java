package cn.evledex.mmassistantpicker.fragment;

import static cn.evledex.mmassistantpicker.PickerTestSupport.bundleApp;
import static cn.evledex.mmassistantpicker.PickerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.evledex.mmassistantpicker.MMApplication;
import cn.evledex.mmassistantpicker.PhonePeer;
import cn.evledex.mmassistantpicker.PickerTestSupport;
import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.dao.ProvinceCityDAO;
import cn.evledex.mmassistantpicker.service.APAccessoryService;
import cn.evledex.mmassistantpicker.service.AssistCommManager;
import cn.evledex.mmassistantpicker.ui.MainUIActivity;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;

import com.talrilio.util.digest.MessageDigestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The recommend tab shows the phone's hot bundles, grouped, and keeps them for use offline. */
@RunWith(RobolectricTestRunner.class)
public class BundleTabTest {

	private PhonePeer phone;

	@After
	public void tearDown() throws Exception {
		phone.stop();
	}

	@Test
	public void hotBundlesFromThePhoneAreGroupedAndCached() throws Exception {
		PickerTestSupport.sdCardWithSpace();
		phone = new PhonePeer("12345", new ArrayList<TypeAppInfo>(), new ArrayList<BundleAppInfo>(),
				new ArrayList<BundleAppInfo>(Arrays.asList(bundleApp("1", "装机必备"), bundleApp("2", "热门游戏"), bundleApp("3", "装机必备"))));
		MainUIActivity activity = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		ProviceCityFragment tab = (ProviceCityFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(activity.getString(R.string.tab_recommend));
		final ExpandableListAdapter bundles = ((ExpandableListView) tab.getView().findViewById(R.id.lv_buddles))
				.getExpandableListAdapter();

		phone.connectPicker((MMApplication) activity.getApplication());
		waitFor("bundles shown", new Callable<Boolean>() {
			public Boolean call() {
				return bundles.getGroupCount() == 2;
			}
		});
		assertEquals("装机必备", bundles.getGroup(0));
		assertEquals("热门游戏", bundles.getGroup(1));
		BundleAppInfo shown = (BundleAppInfo) bundles.getChild(0, 0);
		String icon = MessageDigestUtil.getMD5Str("http://img.example/1.png");
		assertEquals("http://127.0.0.1:8080/mm/download?file=1&version=1.0", shown.downloadUrl);
		assertEquals("http://127.0.0.1:8080/mm/icon/" + icon, shown.iconUrl);

		// offline on another hotspot the cached list points at that one's phone
		AssistCommManager.getInstance(activity).closeConnection();
		APAccessoryService.ConnectingApAddress = "192.168.43.1";
		tab.fetchData();
		waitFor("cached bundles shown", new Callable<Boolean>() {
			public Boolean call() {
				return bundles.getGroupCount() == 2
						&& ((BundleAppInfo) bundles.getChild(0, 0)).iconUrl.startsWith("http://192.168.43.1:8080/");
			}
		});
		assertEquals("http://192.168.43.1:8080/mm/icon/" + icon, ((BundleAppInfo) bundles.getChild(0, 0)).iconUrl);
		assertEquals(3, new ProvinceCityDAO(activity).query(2).size());
	}
}
