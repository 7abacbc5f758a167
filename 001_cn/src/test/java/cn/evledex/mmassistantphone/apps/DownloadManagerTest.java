package cn.evledex.mmassistantphone.apps;

import static cn.evledex.mmassistantphone.apps.MainScreen.idle;
import static cn.evledex.mmassistantphone.apps.MainScreen.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.DownloadListAdapter3;
import cn.evledex.mmassistantphone.dialog.DownloadDialog;
import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadInfo;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Downloads started from the category list, followed on the download manager tab. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	private MainScreen screen;
	private DownloadManagerFragment manager;

	@Before
	public void start() throws Exception {
		screen = new MainScreen();
	}

	/** Downloads a row of 系统工具 (asked first, on mobile data) and opens the download manager tab. */
	private void download(int row) throws Exception {
		CategoryAppFragment list = CatalogueTabsTest.openToolsList(screen);
		list.appAdapter.getView(row, null, list.listView.getRefreshableView()).findViewById(R.id.btn_install).performClick();
		DownloadDialog ask = (DownloadDialog) ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_ok).performClick();
		manager = (DownloadManagerFragment) screen.showTab("DownloadManager");
	}

	@After
	public void stop() {
		screen.close();
	}

	private <T> T page(int position) {
		@SuppressWarnings("unchecked")
		T page = (T) manager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.download_manager_pager + ":" + position);
		return page;
	}

	private static AlertDialog confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return dialog;
	}

	@Test
	public void aFinishedDownloadIsListedAsDownloadedUntilItsDeleteIsConfirmed() throws Exception {
		download(1);
		DownloadListFragment2 downloading = page(0);
		assertEquals(1, downloading.adapter.getCount());
		assertEquals(View.VISIBLE, downloading.listView.getVisibility());

		screen.nextDownload().run();
		final CompleteFragment downloaded = page(1);
		idleUntil(new MainScreen.Condition() {
			public boolean holds() {
				return downloaded.adapter.getCount() == 1;
			}
		});
		AppInfo torch = (AppInfo) downloaded.adapter.getRecords().get(0).getAppInfo();
		assertEquals("手电筒", torch.getAppName());

		downloaded.checkAll.setChecked(true);
		downloaded.getView().findViewById(R.id.btn_delete_all).performClick();
		assertEquals("是否删除1条下载记录", shadowOf(confirm()).getTitle().toString());
		assertEquals(0, downloaded.adapter.getCount());
		assertTrue(new DownloadRecordDAO2(screen.activity).findByExistStatus(2, 1).isEmpty());
		new File(torch.getPath()).delete();
		new AppDataManager(screen.activity).resetApkState(torch.getId());
	}

	@Test
	public void pauseContinueAndDeleteReachTheDownloadOfTheirRow() throws Exception {
		download(2);
		Runnable started = screen.nextDownload();
		DownloadListFragment2 downloading = page(0);
		DownloadListAdapter3 rows = downloading.adapter;
		View row = rows.getView(0, null, downloading.listView);
		AppInfo app = ((DownloadInfo) rows.getItem(0)).getAppInfo();

		row.findViewById(R.id.btn_pause).performClick();
		idle();
		assertEquals(3, ((DownloadInfo) rows.getItem(0)).getAppInfo().getDownloadState());
		started.run();
		idle();

		row.findViewById(R.id.btn_continue).performClick();
		idle();
		assertEquals(5, ((DownloadInfo) rows.getItem(0)).getAppInfo().getDownloadState());
		screen.nextDownload();

		row.findViewById(R.id.btn_delete).performClick();
		assertEquals("是否删除当前任务：" + app.getAppName(), shadowOf(confirm()).getMessage().toString());
		assertEquals(0, rows.getCount());
		assertTrue(new DownloadRecordDAO2(screen.activity).queryByColumn("d_app_id", app.getId()).isEmpty());
	}
}
