package cn.evledex.mmassistantpicker.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import cn.evledex.mmassistantpicker.PickerTestSupport;
import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.dao.CategoryDAO;
import cn.evledex.mmassistantpicker.service.APAccessoryService;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Search finds the cached apps by name and links them as the category tab does. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void findsCachedAppsByName() throws Exception {
		PickerTestSupport.sdCardWithSpace();
		ArrayList<TypeAppInfo> cached = new ArrayList<TypeAppInfo>();
		cached.add(PickerTestSupport.typeApp("1", "百度地图", "1", "工具"));
		cached.add(PickerTestSupport.typeApp("2", "高德地图", "1", "工具"));
		cached.add(PickerTestSupport.typeApp("3", "计算器", "1", "工具"));
		new CategoryDAO(RuntimeEnvironment.getApplication()).add(cached);
		APAccessoryService.ConnectingApAddress = "127.0.0.1";
		// the main screen holds the download list the rows look at
		Robolectric.buildActivity(MainUIActivity.class).setup();

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// quotes are dropped from the keyword
		((EditText) search.findViewById(R.id.et_kw)).setText("地'图");
		ListView list = (ListView) search.findViewById(R.id.lv_list);
		assertEquals(2, list.getAdapter().getCount());
		AppInfo first = (AppInfo) list.getAdapter().getItem(0);
		assertEquals("高德地图", first.appName);
		// the same form the category and bundle tabs give the same app
		assertEquals("http://127.0.0.1:8080/mm/download?file=2&version=1.0", first.downloadUrl);
	}
}
