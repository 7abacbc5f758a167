package cn.evledex.mmassistantphone.apps;

import static cn.evledex.mmassistantphone.apps.MainScreen.idle;
import static cn.evledex.mmassistantphone.apps.MainScreen.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.DownloadListAdapter3;
import cn.evledex.mmassistantphone.dialog.DownloadDialog;
import cn.evledex.mmassistantphone.ui.MainTabHostActivity;
import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.download.DownloadListener;
import cn.evledex.mmcommon.download.DownloadTask;
import cn.evledex.mmcommon.file.StorageUtils2;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadInfo;
import cn.evledex.mmcommon.model.DownloadRecord;
import cn.evledex.mmcommon.storage.StoragePaths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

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
	private CategoryAppFragment list;
	private int listed;

	@Before
	public void start() throws Exception {
		screen = new MainScreen();
	}

	/** Downloads an app of 系统工具 (asked first, on mobile data) and opens the download manager tab. */
	private void download(String name) throws Exception {
		list = CatalogueTabsTest.openToolsList(screen);
		while (!list.appAdapter.getAppList().get(listed).getAppName().equals(name)) {
			listed++;
		}
		listButton().performClick();
		DownloadDialog ask = (DownloadDialog) ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_ok).performClick();
		manager = (DownloadManagerFragment) screen.showTab("DownloadManager");
	}

	/** The download/push button of the app's row in the category list. */
	private TextView listButton() {
		return (TextView) list.appAdapter.getView(listed, null, list.listView.getRefreshableView()).findViewById(R.id.btn_install);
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

	/** The position of the app's row in the download list (tasks restored at start come first). */
	private static int row(DownloadListAdapter3 rows, String name) {
		for (int i = 0; i < rows.getCount(); i++) {
			if (((DownloadInfo) rows.getItem(i)).getAppInfo().getAppName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aFinishedDownloadIsListedAsDownloadedUntilItsDeleteIsConfirmed() throws Exception {
		download("手电筒");
		final DownloadListFragment2 downloading = page(0);
		assertEquals(View.VISIBLE, downloading.listView.getVisibility());
		assertEquals(6, ((DownloadInfo) downloading.adapter.getItem(row(downloading.adapter, "手电筒"))).getAppInfo().getDownloadState());

		screen.nextDownload().run();
		final CompleteFragment downloaded = page(1);
		idleUntil(new MainScreen.Condition() {
			public boolean holds() {
				return downloaded.adapter.getCount() == 1;
			}
		});
		AppInfo torch = (AppInfo) downloaded.adapter.getRecords().get(0).getAppInfo();
		assertEquals("手电筒", torch.getAppName());
		// no longer downloading: gone from 下载中, and its catalogue row offers 推送
		assertEquals(-1, row(downloading.adapter, "手电筒"));
		assertEquals("推送", listButton().getText().toString());
		assertTrue(listButton().isEnabled());

		// exported as CSV to the SD card's root, after a notice
		downloaded.getView().findViewById(R.id.btn_export).performClick();
		confirm();
		File[] exported = Environment.getExternalStorageDirectory().listFiles();
		String csv = "";
		for (File file : exported) {
			if (file.getName().startsWith("MM手机助手APP下载记录")) {
				csv = new String(Files.readAllBytes(file.toPath()), "GB2312");
			}
		}
		assertTrue(csv, csv.contains("\n手电筒,1.0.3,"));

		downloaded.checkAll.setChecked(true);
		downloaded.getView().findViewById(R.id.btn_delete_all).performClick();
		assertEquals("是否删除1条下载记录", shadowOf(confirm()).getTitle().toString());
		assertEquals(0, downloaded.adapter.getCount());
		assertTrue(new DownloadRecordDAO2(screen.activity).queryByColumn("d_app_id", torch.getId()).isEmpty());
		screen.forget(torch);
	}

	@Test
	public void aTickedRowStaysTickedWhenItsViewIsReusedForAnotherDownload() throws Exception {
		DownloadListAdapter3 rows = MainTabHostActivity.getInstallRecordManager();
		for (String pkg : new String[] { "com.example.files", "com.example.calculator" }) {
			AppInfo app = new AppInfo();
			app.setPackageName(pkg);
			app.setDownloadUrl("http://apk.example/" + pkg + ".apk");
			rows.addDownload(app, true);
		}
		ListView list = new ListView(screen.activity);
		View row = rows.getView(0, null, list);
		((CheckBox) row.findViewById(R.id.app_check)).setChecked(true);
		rows.getView(1, row, list);
		assertTrue(((CheckBox) rows.getView(0, null, list).findViewById(R.id.app_check)).isChecked());
	}

	@Test
	public void pauseContinueAndDeleteReachTheDownloadOfTheirRow() throws Exception {
		download("文件管理");
		Runnable started = screen.nextDownload();
		DownloadListFragment2 downloading = page(0);
		DownloadListAdapter3 rows = downloading.adapter;
		View row = rows.getView(row(rows, "文件管理"), null, downloading.listView);

		row.findViewById(R.id.btn_pause).performClick();
		idle();
		AppInfo app = ((DownloadInfo) rows.getItem(row(rows, "文件管理"))).getAppInfo();
		assertEquals(3, app.getDownloadState());
		started.run();
		idle();

		row.findViewById(R.id.btn_continue).performClick();
		idle();
		assertEquals(5, ((DownloadInfo) rows.getItem(row(rows, "文件管理"))).getAppInfo().getDownloadState());
		screen.nextDownload();

		row.findViewById(R.id.btn_delete).performClick();
		assertEquals("是否删除当前任务：文件管理", shadowOf(confirm()).getMessage().toString());
		assertEquals(-1, row(rows, "文件管理"));
		assertTrue(new DownloadRecordDAO2(screen.activity).queryByColumn("d_app_id", app.getId()).isEmpty());
	}

	@Test
	public void aDownloadThatFailedStartsAgainFromItsRedownloadLabel() throws Exception {
		download("计算器");
		ConnectivityManager connectivity = (ConnectivityManager) screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		screen.nextDownload().run();
		idle();
		DownloadListFragment2 downloading = page(0);
		DownloadListAdapter3 rows = downloading.adapter;
		assertEquals(9, ((DownloadInfo) rows.getItem(row(rows, "计算器"))).getAppInfo().getDownloadState());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// as a connection broken mid-way leaves it: the APK's first bytes, which the retry continues
		byte[] apk = Files.readAllBytes(new File("stubs/data/apk/1004.apk").toPath());
		File saved = new File(StoragePaths.apkDir, "300001004_1.5.apk");
		Files.write(new File(saved.getPath() + ".download").toPath(), Arrays.copyOf(apk, 100));
		View row = rows.getView(row(rows, "计算器"), null, downloading.listView);
		TextView status = (TextView) row.findViewById(R.id.app_status);
		assertEquals(View.VISIBLE, ((View) status.getParent()).getVisibility());
		status.performClick();
		idle();
		AppInfo calculator = ((DownloadInfo) rows.getItem(row(rows, "计算器"))).getAppInfo();
		assertEquals(6, calculator.getDownloadState());
		screen.nextDownload().run();
		idle();
		assertEquals(-1, row(rows, "计算器"));
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		screen.forget(calculator);
	}

	/** Records how a download ended: success, error or cancel. */
	private static class Ends extends ArrayList<String> implements DownloadListener {
		public void onStart(DownloadTask task) {
		}
		public void onSuccess(DownloadTask task) {
			add("success");
		}
		public void onError(DownloadTask task, Throwable error) {
			add("error");
		}
		public void onProgress(DownloadTask task) {
		}
		public void onCancel(DownloadTask task) {
			add("cancel");
		}
		void await() throws InterruptedException {
			idleUntil(new MainScreen.Condition() {
				public boolean holds() {
					return !isEmpty();
				}
			});
		}
	}

	@Test
	public void aDownloadCancelledWhileReadingStopsAndReportsItsCancel() throws Exception {
		final CountDownLatch begun = new CountDownLatch(1);
		final CountDownLatch cancelled = new CountDownLatch(1);
		HttpServer apkHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		apkHost.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, 9 * 8192);
				OutputStream body = exchange.getResponseBody();
				body.write(new byte[8192]);
				body.flush();
				begun.countDown();
				try {
					cancelled.await();
				} catch (InterruptedException e) {
				}
				body.write(new byte[8 * 8192]);
				body.close();
			}
		});
		apkHost.start();
		AppInfo app = new AppInfo();
		app.setDownloadUrl("http://127.0.0.1:" + apkHost.getAddress().getPort() + "/slow.apk");
		Ends ends = new Ends();
		DownloadTask task = new DownloadTask(screen.activity, app, StorageUtils2.downloadDir, ends);
		task.execute();
		begun.await();
		task.cancel(false);
		cancelled.countDown();
		ends.await();
		apkHost.stop(0);
		assertEquals(Arrays.asList("cancel"), ends);
		assertTrue(new File(StorageUtils2.downloadDir, "slow.apk.download").length() < 9 * 8192);
	}

	@Test
	public void aResumeAnsweredWithTheWholeFileStartsOverAndClosesTheFile() throws Exception {
		final byte[] apk = { 1, 2, 3, 4, 5 };
		HttpServer apkHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		apkHost.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// the Range header is ignored: 200 with the whole file
				exchange.sendResponseHeaders(200, apk.length);
				exchange.getResponseBody().write(apk);
				exchange.close();
			}
		});
		apkHost.start();
		AppInfo app = new AppInfo();
		app.setDownloadUrl("http://127.0.0.1:" + apkHost.getAddress().getPort() + "/whole.apk");
		File dir = new File(StorageUtils2.downloadDir);
		dir.mkdirs();
		Files.write(new File(dir, "whole.apk.download").toPath(), new byte[] { 1, 2 });
		Ends ends = new Ends();
		new DownloadTask(screen.activity, app, dir.getPath(), ends).execute();
		ends.await();
		apkHost.stop(0);
		assertEquals(Arrays.asList("success"), ends);
		assertArrayEquals(apk, Files.readAllBytes(new File(dir, "whole.apk").toPath()));
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(dir.getCanonicalPath()));
		}
	}

	@Test
	public void aDownloadRecordWithoutItsAppIsListedWithAnInstallButton() throws Exception {
		manager = (DownloadManagerFragment) screen.showTab("DownloadManager");
		CompleteFragment downloaded = page(1);
		downloaded.adapter.setData(new ArrayList<DownloadRecord>(Arrays.asList(new DownloadRecord())));
		View row = downloaded.adapter.getView(0, null, new ListView(screen.activity));
		TextView install = (TextView) row.findViewById(R.id.app_local_action);
		assertEquals("安装", install.getText().toString());
		install.performClick();
	}
}
