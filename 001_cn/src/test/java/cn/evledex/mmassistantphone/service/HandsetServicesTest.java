package cn.evledex.mmassistantphone.service;

import static cn.evledex.mmassistantphone.HandsetFolder.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.evledex.android.message.Message;
import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.session.FileTransferServer;
import cn.evledex.android.session.SessionMessageType;
import cn.evledex.android.session.TransferInfo;
import cn.evledex.mmassistantphone.HandsetFolder;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DeviceInfo;
import cn.evledex.mmcommon.storage.StoragePaths;
import com.shell.adb.AdbMonitor;
import com.shell.adb.NetworkRedirector;

/** The services the main screen starts for a handset on USB, run against the stand-in handset. */
@RunWith(RobolectricTestRunner.class)
public class HandsetServicesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HandsetFolder handset;
	private NetworkRedirector redirector;
	private final List<String> deamonEvents = new ArrayList<String>();

	@Before
	public void handsetOnUsb() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		handset = new HandsetFolder(folder.getRoot(), "online");
		redirector = new NetworkRedirector(context);
		redirector.applyRedirect();
		AdbMonitor.getInstance().init(context, null, null);
		new File(StoragePaths.pickerDir, "M_Deamon.apk").delete();
	}

	@After
	public void tearDown() {
		redirector.removeRedirect();
		DeamonInfoService.setCallback(null);
	}

	/** Starts PickAppInfoService and waits for the given number of its broadcasts of the handset's data. */
	private List<Intent> pull(final int broadcasts) throws Exception {
		final List<Intent> pulled = new ArrayList<Intent>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				pulled.add(intent);
			}
		}, new IntentFilter("cn.evledex.mmassistant.finish_pull_data"));

		// The picker's watcher on the handset sends its device data to whoever connects.
		final FileTransferServer watcher = FileTransferServer.createServer(folder.newFolder().getPath());
		watcher.listenOn("127.0.0.1", 31112);
		MessageCallback sendDeviceData = new MessageCallback() {
			public void onReceivedMessage(Message msg) {
				byte[] json = "{\"phone_model\":\"A1\",\"imsi\":\"460001234567890\"}".getBytes();
				try {
					watcher.transferFileTo(((TransferInfo) msg.data).getSession(), new ByteArrayInputStream(json),
							"device_info.txt", json.length);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		MMAssistantApplication.registerMessage(SessionMessageType.SERVER_ACCEPTED_NEW_CONNECTION, sendDeviceData);
		ServiceController<PickAppInfoService> service = Robolectric.buildService(PickAppInfoService.class).create();
		try {
			service.startCommand(0, 1);
			await(new Callable<Boolean>() {
				public Boolean call() {
					return pulled.size() == broadcasts;
				}
			});
		} finally {
			MMAssistantApplication.unregisterMessage(sendDeviceData);
			watcher.stop();
			service.destroy();
		}
		return pulled;
	}

	@Test
	public void pickAppInfoServiceInstallsAndStartsThePickerAndBroadcastsTheHandsetsData() throws Exception {
		HandsetFolder.apk(new File(StoragePaths.pickerDir, "M_ZhuShou.apk"), "cn.evledex.mmassistantpicker",
				StoragePaths.bufferSize, "activity:.MainActivity");
		List<Intent> pulled = pull(3);
		DeviceInfo device = (DeviceInfo) pulled.get(0).getSerializableExtra("dataBA");
		assertEquals("Acme", device.getPhone_brand());
		assertEquals("A1", device.getPhone_model());
		assertEquals("4.4", device.getSDK_version());
		assertEquals("861234567890123", device.getImei());
		ArrayList<?> installed = (ArrayList<?>) pulled.get(1).getSerializableExtra("dataIAL");
		assertEquals(1, installed.size());
		assertEquals("cn.evledex.mmassistantpicker", ((AppInfo) installed.get(0)).getPackageName());
		assertTrue(new String(Files.readAllBytes(new File(handset.dir, "running").toPath()), "UTF-8")
				.contains("cn.evledex.mmassistantpicker/.MainActivity"));
		assertTrue(pulled.get(2).getStringExtra("dataALL").contains("460001234567890"));
	}

	@Test
	public void pickAppInfoServiceUpgradesAnOlderPickerAndStillPullsTheHandsetsData() throws Exception {
		File bundled = HandsetFolder.apk(new File(StoragePaths.pickerDir, "M_ZhuShou.apk"),
				"cn.evledex.mmassistantpicker", StoragePaths.bufferSize, "activity:.MainActivity");
		File old = HandsetFolder.apk(folder.newFile("old.apk"), "cn.evledex.mmassistantpicker",
				StoragePaths.bufferSize - 1, "activity:.MainActivity");
		File installed = new File(handset.dir, "data/app/cn.evledex.mmassistantpicker.apk");
		installed.getParentFile().mkdirs();
		Files.copy(old.toPath(), installed.toPath());
		// Started, upgraded (which stops it), started again, its port forwarded again: the device,
		// the app list twice, then the picker's data.
		List<Intent> pulled = pull(4);
		assertTrue(Arrays.equals(Files.readAllBytes(bundled.toPath()), Files.readAllBytes(installed.toPath())));
		assertTrue(pulled.get(3).getStringExtra("dataALL").contains("460001234567890"));
	}

	private void startDeamonService() throws Exception {
		DeamonInfoService.setCallback(new DeamonCallback() {
			public void onStarted(String message) {
				deamonEvents.add("started");
			}

			public void onStartFailed(String message) {
				deamonEvents.add("start failed");
			}

			public void onInstallFailed(String message) {
				deamonEvents.add(message);
			}
		});
		Robolectric.buildService(DeamonInfoService.class).create().startCommand(0, 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !deamonEvents.isEmpty();
			}
		});
	}

	@Test
	public void deamonInfoServiceInstallsAndStartsTheResidentApp() throws Exception {
		HandsetFolder.apk(new File(StoragePaths.pickerDir, "M_Deamon.apk"), "com.mm.zebra",
				StoragePaths.threadCount, "service:com.evledex.system.main.DeamonService");
		startDeamonService();
		assertEquals("started", deamonEvents.get(0));
		assertTrue(handset.has("com.mm.zebra"));
		assertTrue(new String(Files.readAllBytes(new File(handset.dir, "running").toPath()), "UTF-8")
				.contains("com.mm.zebra/com.evledex.system.main.DeamonService"));
	}

	@Test
	public void deamonInfoServiceReplacesAnOlderResidentApp() throws Exception {
		File bundled = HandsetFolder.apk(new File(StoragePaths.pickerDir, "M_Deamon.apk"), "com.mm.zebra",
				StoragePaths.threadCount, "service:com.evledex.system.main.DeamonService");
		File old = HandsetFolder.apk(folder.newFile("old.apk"), "com.mm.zebra", StoragePaths.threadCount - 1);
		File installed = new File(handset.dir, "data/app/com.mm.zebra.apk");
		installed.getParentFile().mkdirs();
		Files.copy(old.toPath(), installed.toPath());
		startDeamonService();
		assertEquals("started", deamonEvents.get(0));
		assertTrue(Arrays.equals(Files.readAllBytes(bundled.toPath()), Files.readAllBytes(installed.toPath())));
	}

	@Test
	public void deamonInfoServiceReportsAResidentAppWithoutItsService() throws Exception {
		HandsetFolder.apk(new File(StoragePaths.pickerDir, "M_Deamon.apk"), "com.mm.zebra", StoragePaths.threadCount);
		startDeamonService();
		assertEquals("start failed", deamonEvents.get(0));
	}

	@Test
	public void deamonInfoServiceReportsAResidentAppThatCannotBeInstalled() throws Exception {
		startDeamonService();
		assertEquals("安装驻留失败", deamonEvents.get(0));
	}
}
