package cn.evledex.mmcommon.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendForTests;
import backend.BackendServer;
import cn.evledex.mmcommon.dao2.AppTypeDao;
import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.dao2.PreloadAppInfoDAO2;
import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.AppType;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.DownloadRecord;
import cn.evledex.mmcommon.storage.StoragePaths;

/**
 * The app catalogue comes from the back-end (the stand-in in stubs/, reached through the proxy
 * setting) into MMAssistant.db through AppDataManager and AppBundleManager, and is read back the
 * way the screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCatalogueTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		clean();
		server = BackendForTests.start();
	}

	@After
	public void tearDown() throws Exception {
		BackendForTests.stop(server);
		clean();
	}

	/**
	 * The open database, the cached lists and the APKs on the card outlive a test.
	 */
	private static void clean() throws Exception {
		SQLite3.DatabaseTest.reopen();
		AppDataManager.clearCache();
		AppBundleManager.clearCache();
		File[] apks = new File(StoragePaths.apkDir).listFiles();
		for (int i = 0; apks != null && i < apks.length; i++) {
			apks[i].delete();
		}
	}

	private static List<String> names(List<? extends AppInfo> apps) {
		List<String> names = new ArrayList<String>();
		for (AppInfo app : apps) {
			names.add(app.getAppName());
		}
		return names;
	}

	@Test
	public void theCatalogueIsStoredAndReadBackAsTheScreensReadIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// an APK of the same version already on the SD card
		new File(StoragePaths.apkDir).mkdirs();
		new File(StoragePaths.apkDir, "300001001_2.1.0.apk").createNewFile();
		AppDataManager dataManager = new AppDataManager(context);
		AppTypeDao typeDao = new AppTypeDao(context);
		PreloadAppInfoDAO2 appDao = new PreloadAppInfoDAO2(context);

		// categories (CategoryTabFragment, SubCategoryFragment)
		dataManager.refreshAppTypes();
		List<AppType> types = typeDao.query("at_one_level", "1");
		assertEquals(3, types.size());
		AppType tools = types.get(0);
		assertEquals("系统工具", tools.getTypeName());

		// pages of a category, 12 a page (LoadAppsThread); the third comes back empty and is not counted
		for (int page = 1; page <= 3; page++) {
			int loaded = typeDao.getLoadPage2(tools.getTwoLevel());
			dataManager.fetchAndSyncPage(tools.getOneLevel(), tools.getTwoLevel(), loaded + 1);
		}
		assertEquals(2, typeDao.getLoadPage2(tools.getTwoLevel()));
		String where = "pa_type='" + tools.getTypeName() + "'";
		assertEquals(12, appDao.queryPage(where, 12, 0).size());
		assertEquals("[省电管家, 流量助手]", names(appDao.queryPage(where, 12, 12)).toString());

		// the APK on the card is marked present and has a download record (CompleteFragment)
		List<DownloadRecord> records = new DownloadRecordDAO2(context).findByExistStatus(2, 1);
		assertEquals(1, records.size());
		assertEquals("清理大师", records.get(0).getAppInfo().getAppName());
		assertEquals("[清理大师]", names(dataManager.getTypeAppInfos()).toString());

		// hot bundles and their apps (RecommendFragment2, BundleLoadThread)
		AppBundleManager bundleManager = new AppBundleManager(context);
		bundleManager.refreshBundles("u1", "2");
		List<AppBundle> hot = bundleManager.getSubBundles("u1", "1-2");
		assertEquals(2, hot.size());
		bundleManager.refreshBundleApps("u1", hot.get(0).getBundleId());
		assertEquals("[清理大师, 飞信, 视频播放器]", names(bundleManager.getAppsInBundle("u1", "1-2-1")).toString());

		// province bundles list the apps present on the card (WebDataContentProvider, PC)
		bundleManager.refreshBundles("u1", "1");
		bundleManager.refreshBundleApps("u1", "1-1-1");
		List<BundleAppInfo> pc = bundleManager.getBundleAppInfos("u1", "1");
		assertEquals("[清理大师]", names(pc).toString());
		assertEquals("装机必备", pc.get(0).bundleName);
	}

	@Test
	public void localApksAreMatchedByCaidOrDataIdAndAnOlderOneGetsTheNewVersion() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File apkDir = new File(StoragePaths.apkDir);
		apkDir.mkdirs();
		// 手电筒 1.0.3 saved under its data id, 文件管理 3.1 older than the server's 3.2
		new File(apkDir, "1002_1.0.3.apk").createNewFile();
		new File(apkDir, "300001003_3.1.apk").createNewFile();
		AppDataManager dataManager = new AppDataManager(context);
		dataManager.refreshAppTypes();
		dataManager.fetchAndSyncPage("1", "101", 1);

		assertTrue(new File(apkDir, "300001002_1.0.3.apk").exists());
		PreloadAppInfoDAO2 appDao = new PreloadAppInfoDAO2(context);
		AppInfo torch = appDao.queryWhere("pa_new_data_id='1002'").get(0);
		assertEquals(1, torch.getApkExist());
		assertEquals("", torch.getNewVersionName());
		AppInfo files = appDao.queryWhere("pa_new_data_id='1003'").get(0);
		assertEquals("3.1", files.getVersionName());
		assertEquals("3.2", files.getNewVersionName());
		assertEquals(StoragePaths.apkDir + "/300001003_3.1.apk", files.getPath());
		assertEquals(0, appDao.queryWhere("pa_new_data_id='1004'").get(0).getApkExist());
	}
}
