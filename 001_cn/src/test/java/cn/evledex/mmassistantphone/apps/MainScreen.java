package cn.evledex.mmassistantphone.apps;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import backend.BackendForTests;
import backend.BackendServer;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.ui.MainTabHostActivity;
import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.download.AppBundleManager;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmcommon.download.DownloadManager2;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.AreaInfo;
import cn.evledex.mmcommon.model.UserInfo;
import cn.evledex.mmcommon.storage.StoragePaths;
import com.talrilio.util.storage.preference.ApNameStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The main screen of user u1001, online against the stand-in back-end, with the download service
 * bound for real and an SD card mounted. The back-end's data is stubs/data with two more
 * province/city bundles. Downloads are held until the test runs them.
 */
class MainScreen implements Executor {

	static final String USER_ID = "u1001";

	final BackendServer server;
	final MainTabHostActivity activity;
	/** Download tasks started by the download manager, not yet run. */
	final List<Runnable> heldDownloads = new ArrayList<Runnable>();

	MainScreen() throws Exception {
		File data = BackendForTests.copyData();
		Files.write(new File(data, "catalog.txt").toPath(), ("bundle\t1-4\t1\t0\t四川省专区\n"
				+ "bundle\t1-4-1\t1\t1-4\t装机必备\nmember\t1-4-1\t1002\n"
				+ "bundle\t1-5\t1\t0\t深圳市专区\nbundle\t1-5-1\t1\t1-5\t装机必备\nmember\t1-5-1\t1005\n")
				.getBytes("UTF-8"), StandardOpenOption.APPEND);

		server = BackendForTests.start(data);
		System.setProperty("robolectric.bindRealServices", "true");
		ShadowPausedAsyncTask.overrideExecutor(this);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		((MMAssistantApplication) RuntimeEnvironment.getApplication()).setCurrentUser(user(USER_ID));
		activity = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
		// the start tab (province/city) loads the user's bundles, then the apps of its first pages
		final ProvinceCityFragment start = (ProvinceCityFragment) activity.getSupportFragmentManager().findFragmentByTag("ProvinceAndCity");
		idleUntil(new Condition() {
			public boolean holds() {
				if (!ApNameStore.getInstance(activity).isLoaded(USER_ID) || start.pagerAdapter == null) {
					return false;
				}
				for (int i = 0; i < start.viewPager.getChildCount(); i++) {
					BundlesFragment page = (BundlesFragment) start.pagerAdapter.fragmentManager
							.findFragmentByTag("android:switcher:" + start.viewPager.getId() + ":" + i);
					for (int group = 0; page == null || page.adapter == null || group < page.adapter.getGroupCount(); group++) {
						if (page == null || page.adapter == null || page.adapter.getChildrenCount(group) == 0) {
							return false;
						}
					}
				}
				return start.viewPager.getChildCount() > 0;
			}
		});
	}

	/** User zhangsan of 北京 (110000) under that id. */
	static UserInfo user(String id) {
		AreaInfo area = new AreaInfo();
		area.setId("2");
		area.setName("北京");
		area.setCode("110000");
		area.setSuperiorCode("0000");
		UserInfo user = new UserInfo();
		user.setId(id);
		user.setUserName("zhangsan");
		user.setArea(area);
		return user;
	}

	/**
	 * The user USER_ID logged in online on device a0b1c2d3, against the stand-in back-end, with
	 * background tasks run at once: for the tabs that a test shows alone.
	 */
	static BackendServer onlineUser(MMAssistantApplication app) throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
		MMAssistantApplication.ANDROID_ID = "a0b1c2d3";
		app.setCurrentUser(user(USER_ID));
		return BackendForTests.start();
	}

	/** Downloads wait for the test; other background work runs at once. */
	@Override
	public synchronized void execute(Runnable command) {
		if (Thread.currentThread() instanceof DownloadManager2) {
			heldDownloads.add(command);
		} else {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(command);
		}
	}

	/** Waits for the download manager to start a download, and returns it. */
	Runnable nextDownload() throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			synchronized (this) {
				if (!heldDownloads.isEmpty()) {
					return heldDownloads.remove(0);
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no download started");
	}

	Fragment showTab(String tag) {
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		idle();
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work deliver to the main thread until the condition holds (at most 10 s). */
	static void idleUntil(Condition condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.holds()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	interface Condition {
		boolean holds();
	}

	/** Puts a downloaded app back as not downloaded (record, state and file) for the tests that follow. */
	void forget(AppInfo app) {
		new DownloadRecordDAO2(activity).delete("d_app_id", String.valueOf(app.getId()));
		new AppDataManager(activity).resetApkState(app.getId());
		new File(StoragePaths.apkDir, app.getCaid() + "_" + app.getVersionName() + ".apk").delete();
	}

	void close() {
		BackendForTests.stop(server);
		System.clearProperty("robolectric.bindRealServices");
		AppDataManager.clearCache();
		AppBundleManager.clearCache();
	}
}
