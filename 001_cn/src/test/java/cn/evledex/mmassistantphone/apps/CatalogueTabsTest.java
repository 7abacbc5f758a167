package cn.evledex.mmassistantphone.apps;

import static cn.evledex.mmassistantphone.apps.MainScreen.idle;
import static cn.evledex.mmassistantphone.apps.MainScreen.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.DownloadListAdapter3;
import cn.evledex.mmassistantphone.ui.MainTabHostActivity;
import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The catalogue tabs of the main screen, filled from the stand-in back-end's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTabsTest {

	private MainScreen screen;

	@Before
	public void start() throws Exception {
		screen = new MainScreen();
	}

	@After
	public void stop() {
		screen.close();
	}

	private static List<String> names(List<AppInfo> apps) {
		List<String> names = new ArrayList<String>();
		for (AppInfo app : apps) {
			names.add(app.getAppName());
		}
		return names;
	}

	/** Opens the first sub-category of 应用 (系统工具) and waits for its first page. */
	static CategoryAppFragment openToolsList(MainScreen screen) throws Exception {
		final CategoryTabFragment tab = (CategoryTabFragment) screen.showTab("Category");
		final ListView[] types = new ListView[1];
		idleUntil(new MainScreen.Condition() {
			public boolean holds() {
				CategoryFragment2 pager = (CategoryFragment2) tab.getFragmentManager().findFragmentById(R.id.category_container);
				SubCategoryFragment page = pager == null ? null : (SubCategoryFragment) pager.getChildFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
				types[0] = page == null ? null : (ListView) page.getView().findViewById(R.id.list);
				return types[0] != null && types[0].getAdapter() != null && types[0].getAdapter().getCount() == 3;
			}
		});
		types[0].performItemClick(types[0].getAdapter().getView(0, null, types[0]), 0, 0);
		idle();
		final CategoryAppFragment list = tab.appFragment;
		idleUntil(new MainScreen.Condition() {
			public boolean holds() {
				return list.appAdapter != null && list.appAdapter.getCount() == 12;
			}
		});
		return list;
	}

	@Test
	public void recommendTabShowsTheHotBundlesAndDownloadsABundleAtOnce() throws Exception {
		final RecommendFragment2 recommend = (RecommendFragment2) screen.showTab("Recommend");
		idleUntil(new MainScreen.Condition() {
			public boolean holds() {
				return recommend.bundleAdapter != null && recommend.bundleAdapter.getGroupCount() == 2
						&& recommend.bundleAdapter.getChildrenCount(1) == 2;
			}
		});
		List<String> bundles = new ArrayList<String>();
		for (AppBundle bundle : recommend.bundleAdapter.getBundleMap().keySet()) {
			bundles.add(bundle.getBundleName());
		}
		assertEquals("[热门应用, 热门游戏]", bundles.toString());
		assertEquals(3, recommend.bundleAdapter.getChildrenCount(0));
		List<AppInfo> games = recommend.bundleAdapter.getBundleMap().get(recommend.bundleAdapter.getBundleMap().keySet().toArray()[1]);
		assertEquals("[消除乐园, 斗地主]", names(games).toString());

		// one-key download of 热门游戏 queues each of its apps whose APK is not here yet
		recommend.bundleAdapter.getGroupView(1, false, null, recommend.bundleListView)
				.findViewById(R.id.btn_one_key_download).performClick();
		idle();
		DownloadListAdapter3 downloads = MainTabHostActivity.getInstallRecordManager();
		List<String> queued = new ArrayList<String>();
		for (DownloadInfo download : downloads.getDownloads()) {
			queued.add(download.getAppInfo().getAppName());
		}
		assertTrue(queued.contains("消除乐园"));
		for (AppInfo game : games) {
			assertEquals(game.getApkExist() == 0, queued.contains(game.getAppName()));
		}
		// 清空所有, so that the next start has no unfinished downloads to resume
		downloads.cancelAll();
		idle();
		assertEquals(0, downloads.getCount());
	}

	@Test
	public void categoryListShowsTwelveAppsAPageAndTheNextPageOnPullUp() throws Exception {
		final CategoryAppFragment list = openToolsList(screen);
		// the first page of the catalogue's 系统工具 (apps that bundles brought in may come first)
		List<String> firstPage = names(list.appAdapter.getAppList());
		Collections.sort(firstPage);
		assertEquals("[备忘录, 天气, 录音机, 手电筒, 扫一扫, 指南针, 文件管理, 日历, 清理大师, 计算器, 输入法, 闹钟]", firstPage.toString());

		// pull up at the end of the list
		ListView rows = list.listView.getRefreshableView();
		rows.setSelection(11);
		idle();
		long now = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 100, 0));
		idleUntil(new MainScreen.Condition() {
			public boolean holds() {
				return list.appAdapter.getCount() == 14;
			}
		});
		assertEquals("[省电管家, 流量助手]", names(list.appAdapter.getAppList().subList(12, 14)).toString());
	}

	@Test
	public void aFinishedDownloadReachesTheRowsOfEveryCreatedProvinceCityPage() throws Exception {
		final ProvinceCityFragment provinces = (ProvinceCityFragment) screen.showTab("ProvinceAndCity");
		idleUntil(new MainScreen.Condition() {
			public boolean holds() {
				return provinces.pagerAdapter != null && provinces.pagerAdapter.getCount() == 4;
			}
		});
		assertEquals("深圳市专区", provinces.pagerAdapter.getPageTitle(3));
		provinces.viewPager.setCurrentItem(3, false);
		final BundlesFragment page = (BundlesFragment) provinces.pagerAdapter.fragmentManager
				.findFragmentByTag("android:switcher:" + provinces.viewPager.getId() + ":3");
		idleUntil(new MainScreen.Condition() {
			public boolean holds() {
				return page.adapter != null && page.adapter.getGroupCount() == 1 && page.adapter.getChildrenCount(0) == 1;
			}
		});
		AppInfo compass = (AppInfo) page.adapter.getChild(0, 0);
		assertEquals("指南针", compass.getAppName());
		assertEquals(0, compass.getApkExist());

		AppInfo downloaded = new AppInfo();
		downloaded.setPackageName("com.example.compass");
		downloaded.setPath("/sdcard/MMAssistant/apk/");
		Intent finished = new Intent("cn.evledex.mmassistantphone.DownloadReceiver");
		finished.putExtra("type", 1);
		finished.putExtra("appinfo", downloaded);
		screen.activity.sendBroadcast(finished);
		idle();
		assertEquals(2, compass.getApkExist());
	}
}
