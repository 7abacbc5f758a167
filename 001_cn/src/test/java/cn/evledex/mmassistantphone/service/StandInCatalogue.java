package cn.evledex.mmassistantphone.service;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendForTests;
import backend.BackendServer;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.download.AppBundleManager;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmcommon.model.AppType;
import cn.evledex.mmcommon.model.AreaInfo;
import cn.evledex.mmcommon.model.UserInfo;
import cn.evledex.mmcommon.storage.StoragePaths;

/**
 * The stand-in back end's catalogue (stubs/data) brought into the phone's database by the phone's
 * own sync code, as user u1001, with the APKs of some apps already downloaded.
 */
public class StandInCatalogue {
	public static final String USER_ID = "u1001";

	/** Downloaded apps: caid, version (from stubs/data/catalog.txt). */
	public static final String[][] DOWNLOADED = { { "300001001", "2.1.0" }, { "300001031", "5.1" },
			{ "300001021", "3.0" }, { "300002011", "3.3" } };

	private static final String[] SUB_BUNDLES = { "1-1-1", "1-1-2", "1-3-1", "1-2-1", "1-2-2" };

	public static BackendServer load(MMAssistantApplication app) throws Exception {
		BackendServer backend = BackendForTests.start();
		UserInfo user = new UserInfo();
		user.setId(USER_ID);
		user.setUserName("zhangsan");
		AreaInfo area = new AreaInfo();
		area.setCode("110108");
		user.setArea(area);
		app.setCurrentUser(user);

		new File(StoragePaths.apkDir).mkdirs();
		for (String[] apk : DOWNLOADED) {
			FileOutputStream out = new FileOutputStream(new File(StoragePaths.apkDir, apk[0] + "_" + apk[1] + ".apk"));
			out.write(("apk " + apk[0]).getBytes("UTF-8"));
			out.close();
		}
		AppDataManager apps = new AppDataManager(app);
		apps.refreshAppTypes();
		for (String level : new String[] { "1", "2" }) {
			for (AppType type : apps.fetchAppTypes(level)) {
				apps.fetchAndSyncPage(level, type.getId(), 1);
			}
		}
		AppBundleManager bundles = new AppBundleManager(app);
		bundles.refreshBundles(USER_ID, "1");
		bundles.refreshBundles(USER_ID, "2");
		for (String bundleId : SUB_BUNDLES) {
			bundles.refreshBundleApps(USER_ID, bundleId);
		}
		AppDataManager.clearCache();
		AppBundleManager.clearCache();
		return backend;
	}
}
