package cn.evledex.mmassistantphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.BackendForTests;
import backend.BackendServer;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.dao2.AreaInfoPrefs;
import cn.evledex.mmcommon.dao2.PreloadAppInfoDAO2;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmcommon.storage.StoragePaths;
import com.talrilio.util.storage.preference.ApNameStore;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen online, against the stand-in back-end reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class LoginOnlineTest {

	private BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = BackendForTests.start();
		// each test logs in as on a first run (the settings object outlives a test)
		ApNameStore prefs = ApNameStore.getInstance(RuntimeEnvironment.getApplication());
		prefs.put("ISFIXED", false);
		prefs.put("VERSION", -1);
	}

	@After
	public void stopBackend() {
		BackendForTests.stop(server);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Intent login(final LoginActivity activity, String name, String password) throws Exception {
		activity.nameText.setText(name);
		activity.passwordText.setText(password);
		activity.findViewById(R.id.login_send).performClick();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null || ShadowToast.showedToast("登录失败，请检查帐号密码是否正确");
			}
		});
		return next[0];
	}

	@Test
	public void areasAreFetchedOnceAndStored() throws Exception {
		// a first start that can't reach the back-end keeps the built-in areas and fetches them next time
		server.stop();
		LoginActivity offline = LoginActivityTest.start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("读取城市数据失败");
			}
		});
		assertEquals(4, offline.provinceList.getAdapter().getCount());
		assertFalse(offline.prefs.isAreaSynced());
		server = BackendForTests.start();
		final LoginActivity activity = LoginActivityTest.start();
		final AreaInfoPrefs stored = new AreaInfoPrefs(activity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stored.count() == 10;
			}
		});
		assertEquals(10, activity.allAreas.size());
		assertEquals(4, activity.provinceList.getAdapter().getCount());
		assertEquals(10, stored.count());
		assertTrue(activity.prefs.isAreaSynced());
	}

	@Test
	public void onlineLoginSavesTheUserAndOpensTheMainScreen() throws Exception {
		LoginActivity activity = LoginActivityTest.start();
		Intent next = login(activity, "zhangsan", "abc123");
		assertEquals(MainTabHostActivity.class.getName(), next.getComponent().getClassName());
		MMAssistantApplication app = (MMAssistantApplication) activity.getApplication();
		assertEquals("u1001", app.getCurrentUser().getId());
		assertEquals("0000", app.getCurrentUser().getArea().getCode());
		assertFalse(app.isOfflineUse());
		assertEquals("zhangsan", activity.prefs.getString("username", ""));
		assertTrue(activity.isFinishing());

		// the category list loads both pages of 系统工具, an app is downloaded, and the user logs in again
		AppDataManager apps = new AppDataManager(activity);
		apps.refreshAppTypes();
		apps.fetchAndSyncPage("1", "101", 1);
		apps.fetchAndSyncPage("1", "101", 2);
		new File(StoragePaths.apkDir).mkdirs();
		new File(StoragePaths.apkDir, "300001001_2.1.0.apk").createNewFile();
		login(LoginActivityTest.start(), "zhangsan", "abc123");
		assertEquals(14, new PreloadAppInfoDAO2(activity).queryWhere("pa_type='系统工具'").size());
	}

	@Test
	public void refusedLoginIsToldAndStays() throws Exception {
		LoginActivity activity = LoginActivityTest.start();
		assertNull(login(activity, "zhangsan", "wrong"));
		assertTrue(ShadowToast.showedToast("登录失败，请检查帐号密码是否正确"));
		assertNull(((MMAssistantApplication) activity.getApplication()).getCurrentUser());
	}

	@Test
	public void firstRunRenamesDownloadedApksToTheirCaids() throws Exception {
		File apkDir = new File(StoragePaths.apkDir);
		apkDir.mkdirs();
		new File(apkDir, "1001_cleaner.apk").createNewFile();
		LoginActivity activity = LoginActivityTest.start();
		login(activity, "zhangsan", "abc123");
		assertTrue(ShadowToast.showedToast("初始化成功"));
		assertTrue(new File(apkDir, "300001001_cleaner.apk").exists());
		assertFalse(new File(apkDir, "1001_cleaner.apk").exists());
		assertTrue(activity.prefs.get("ISFIXED", false));
	}
}
