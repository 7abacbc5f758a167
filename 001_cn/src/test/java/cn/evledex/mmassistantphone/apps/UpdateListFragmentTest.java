package cn.evledex.mmassistantphone.apps;

import static cn.evledex.mmassistantphone.apps.MainScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.DownloadRecord;
import cn.evledex.mmcommon.storage.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update page of the download manager tab. */
@RunWith(RobolectricTestRunner.class)
public class UpdateListFragmentTest {

	private MainScreen screen;

	@Before
	public void start() throws Exception {
		screen = new MainScreen();
	}

	@After
	public void stop() {
		screen.close();
	}

	@Test
	public void anOlderApkOfACatalogueAppIsListedForUpdateAndInstallsFromItsRow() throws Exception {
		// 文件管理 3.1 lies in the apk folder when the catalogue, offering 3.2, is first read, and
		// 手电筒 1.0.3 under its data id
		File old = new File(StoragePaths.apkDir, "300001003_3.1.apk");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[] { 1 });
		Files.copy(new File("stubs/data/apk/1002.apk").toPath(), new File(StoragePaths.apkDir, "1002_1.0.3.apk").toPath());
		CatalogueTabsTest.openToolsList(screen);
		DownloadManagerFragment manager = (DownloadManagerFragment) screen.showTab("DownloadManager");
		// 手电筒 takes its caid's name and is listed as downloaded
		assertTrue(new File(StoragePaths.apkDir, "300001002_1.0.3.apk").exists());
		List<String> downloaded = new ArrayList<String>();
		for (DownloadRecord record : ((CompleteFragment) manager.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.download_manager_pager + ":1")).adapter.getRecords()) {
			downloaded.add(record.getAppInfo().getAppName());
		}
		assertTrue(downloaded.toString(), downloaded.contains("手电筒"));
		((ViewPager) manager.getView().findViewById(R.id.download_manager_pager)).setCurrentItem(2);
		idle();
		UpdateListFragment updates = (UpdateListFragment) manager.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.download_manager_pager + ":2");
		ListView list = (ListView) updates.getView().findViewById(R.id.update_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("文件管理", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		assertEquals("版本 3.1 -> 3.2", ((TextView) row.findViewById(R.id.tvVersion)).getText().toString());
		assertEquals("推送", ((TextView) row.findViewById(R.id.btn_install)).getText().toString());

		row.findViewById(R.id.btn_local_action).performClick();
		assertEquals(Uri.fromFile(old), shadowOf(screen.activity).getNextStartedActivity().getData());
	}
}
