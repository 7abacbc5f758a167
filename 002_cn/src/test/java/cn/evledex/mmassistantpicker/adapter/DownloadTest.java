package cn.evledex.mmassistantpicker.adapter;

import static cn.evledex.mmassistantpicker.PickerTestSupport.deliverStartedServices;
import static cn.evledex.mmassistantpicker.PickerTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evledex.base.download.service.DownloadService;
import cn.evledex.mmassistantpicker.MMApplication;
import cn.evledex.mmassistantpicker.PickerTestSupport;
import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.constant.Constants;
import cn.evledex.mmassistantpicker.ui.MainUIActivity;
import cn.evledex.mmcommon.dao.DownloadRecordDAO;
import cn.evledex.mmcommon.manager.DownloadTask;
import cn.evledex.mmcommon.model.AppInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private HttpServer phone;
	private File phoneApks;
	private MainUIActivity activity;
	private DownloadService service;

	@Before
	public void setUp() throws Exception {
		phoneApks = Files.createTempDirectory("phone-apk").toFile();
		phone = PickerTestSupport.phoneWebServer(phoneApks);
		PickerTestSupport.sdCardWithSpace();
		activity = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		((MMApplication) RuntimeEnvironment.getApplication()).setConnected(true);
		service = Robolectric.buildService(DownloadService.class).create().get();
		deliverStartedServices(service);
	}

	@After
	public void tearDown() {
		phone.stop(0);
	}

	private AppInfo app(String caid, String packageName) {
		AppInfo info = new AppInfo();
		info.appName = "应用" + caid;
		info.packageName = packageName;
		info.caid = caid;
		info.versionName = "1.0";
		info.fileSize = 3;
		info.downloadUrl = "http://127.0.0.1:" + phone.getAddress().getPort() + "/mm/download?file=" + caid + "&version=1.0";
		return info;
	}

	private View row(AppListAdapter adapter) {
		return adapter.getView(0, null, new FrameLayout(activity));
	}

	/** Starts the app's download from its row and waits for the toast that ends it. */
	private AppListAdapter downloadFromItsRow(AppInfo app, final String end) throws Exception {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		apps.add(app);
		final AppListAdapter adapter = new AppListAdapter(activity, apps);
		row(adapter).findViewById(R.id.btn_download).performClick();
		deliverStartedServices(service);
		waitFor("download " + end, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(apps0(adapter) + " " + end);
			}
		});
		return adapter;
	}

	private static void assertNothingOpenIn(File dir) throws IOException {
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(dir.getCanonicalPath()));
		}
	}

	@Test
	public void downloadFromThePhoneThenInstallButtonShows() throws Exception {
		byte[] apk = { 1, 2, 3 };
		FileOutputStream out = new FileOutputStream(new File(phoneApks, "1001_1.0.apk"));
		out.write(apk);
		out.close();
		AppListAdapter adapter = downloadFromItsRow(app("1001", "com.example.one"), "下载完成");
		File saved = new File(Constants.APK_PATH, "1001.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// the row finds the APK under the name it was saved with
		View row = row(adapter);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_install).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.btn_download).getVisibility());
		// the download tab lists it as finished
		((RadioGroup) activity.findViewById(R.id.rgroup_main_tab)).check(R.id.rb_dl_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("共1条记录", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
		View listed = MainUIActivity.getDownloadListAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals(View.VISIBLE, listed.findViewById(R.id.ll_state_download_finish).getVisibility());
	}

	private static String apps0(AppListAdapter adapter) {
		return ((AppInfo) adapter.getItem(0)).appName;
	}

	@Test
	public void installAfterARestartFindsTheDownloadedFile() throws Exception {
		// saved before the restart; the download tab has not drawn it since
		File saved = new File(Constants.APK_PATH, "4004.apk");
		saved.getParentFile().mkdirs();
		Files.copy(new File("target/phone.ap_").toPath(), saved.toPath());
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		apps.add(app("4004", "cn.evledex.mmassistantphone"));
		row(new AppListAdapter(activity, apps)).findViewById(R.id.btn_install).performClick();
		Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(saved.getPath(), install.getData().getPath());
	}

	@Test
	public void missingFileOnThePhoneIsShownAsFailed() throws Exception {
		final AppListAdapter adapter = downloadFromItsRow(app("2002", "com.example.missing"), "下载失败");
		DownloadListAdapter list = MainUIActivity.getDownloadListAdapter();
		View row = list.getView(0, null, new FrameLayout(activity));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_state_download_fail).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ll_state_download_finish).getVisibility());

		// once the phone has the file, the failed row downloads it again under its caid
		FileOutputStream out = new FileOutputStream(new File(phoneApks, "2002_1.0.apk"));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		row.findViewById(R.id.tv_redownload).performClick();
		deliverStartedServices(service);
		waitFor("download complete", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(apps0(adapter) + " 下载完成");
			}
		});
		assertEquals(3, new File(Constants.APK_PATH, "2002.apk").length());
	}

	@Test
	public void aResumeThatThePhoneAnswersWithTheWholeFileStartsOverAndClosesTheFile() throws Exception {
		// the phone's server ignores the Range header and answers 200 with the whole file
		byte[] apk = { 1, 2, 3 };
		Files.write(new File(phoneApks, "3003_1.0.apk").toPath(), apk);
		File dir = new File(Constants.APK_PATH);
		dir.mkdirs();
		Files.write(new File(dir, "3003.apk.download").toPath(), new byte[] { 1, 2 });
		downloadFromItsRow(app("3003", "com.example.resume"), "下载完成");
		assertArrayEquals(apk, Files.readAllBytes(new File(dir, "3003.apk").toPath()));
		assertNothingOpenIn(dir);
	}

	@Test
	public void replyWithoutLengthFailsAndSavesNothing() throws Exception {
		phone.createContext("/mm/chunked", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[] { 1, 2, 3 });
			exchange.close();
		});
		AppInfo app = app("5005", "com.example.chunked");
		app.downloadUrl = "http://127.0.0.1:" + phone.getAddress().getPort() + "/mm/chunked";
		downloadFromItsRow(app, "下载失败");
		// the failed download did not go on into the temp file or the APK
		assertFalse(new File(Constants.APK_PATH, "5005.apk.download").exists());
		assertFalse(new File(Constants.APK_PATH, "5005.apk").exists());
	}

	@Test
	public void cancelSendsOneDelete() throws Exception {
		DownloadListAdapter list = MainUIActivity.getDownloadListAdapter();
		list.addItem(app("3003", "com.example.cancel"));
		View row = list.getView(0, null, new FrameLayout(activity));
		row.findViewById(R.id.btn_cancle).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		int deletes = 0;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getIntExtra("type", -1) == 4) {
				deletes++;
			}
		}
		assertEquals(1, deletes);
		assertEquals(0, list.getCount());
	}

	private void runToTheEnd(final DownloadTask task) throws Exception {
		waitFor("task finished", new Callable<Boolean>() {
			public Boolean call() {
				return task.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
	}

	@Test
	public void resumeAnsweredWithTheWholeFileStartsOverAndClosesTheFile() throws Exception {
		// the phone's server ignores the Range header and answers 200 with the whole file
		byte[] apk = { 1, 2, 3, 4, 5 };
		Files.write(new File(phoneApks, "5005_1.0.apk").toPath(), apk);
		File dir = Files.createTempDirectory("picker-apk").toFile();
		Files.write(new File(dir, "5005_1.0.apk.download").toPath(), new byte[] { 1, 2 });
		DownloadTask task = new DownloadTask(activity, app("5005", "com.example.resume"), dir.getPath(), null);
		task.execute();
		runToTheEnd(task);
		assertArrayEquals(apk, Files.readAllBytes(new File(dir, "5005_1.0.apk").toPath()));
		assertNothingOpenIn(dir);
	}

	@Test
	public void cancelStopsTheCopy() throws Exception {
		final CountDownLatch cancelled = new CountDownLatch(1);
		final int size = 1 << 20;
		phone.createContext("/slow", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, size);
				exchange.getResponseBody().write(new byte[8192]);
				exchange.getResponseBody().flush();
				try {
					cancelled.await(10, TimeUnit.SECONDS);
					exchange.getResponseBody().write(new byte[size - 8192]);
				} catch (Exception e) {
					// the picker hung up
				}
				exchange.close();
			}
		});
		AppInfo app = app("6006", "com.example.slow");
		app.downloadUrl = "http://127.0.0.1:" + phone.getAddress().getPort() + "/slow";
		File dir = Files.createTempDirectory("picker-apk").toFile();
		final File temp = new File(dir, "6006_1.0.apk.download");
		DownloadTask task = new DownloadTask(activity, app, dir.getPath(), null);
		task.execute();
		waitFor("first bytes", new Callable<Boolean>() {
			public Boolean call() {
				return temp.length() > 0;
			}
		});
		task.cancel(false);
		cancelled.countDown();
		runToTheEnd(task);
		assertTrue(temp.length() + " bytes", temp.length() < size);
	}

	@Test
	public void afternoonFinishTimeReadsBackUnshifted() throws Exception {
		// a zone where it is now 15 o'clock
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
		try {
			DownloadRecordDAO dao = new DownloadRecordDAO(activity);
			dao.insertNotExist("/sdcard/7007.apk", 7007);
			long read = dao.query().get(0).getFinishTime().getTime();
			assertTrue(new Date(read).toString(), Math.abs(System.currentTimeMillis() - read) < 60000);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
