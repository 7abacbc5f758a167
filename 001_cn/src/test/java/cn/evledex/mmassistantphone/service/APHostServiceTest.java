package cn.evledex.mmassistantphone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import cn.evledex.android.MMApplication;
import cn.evledex.android.message.Message;
import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.session.FileTransferClient;
import cn.evledex.android.session.SessionMessageType;
import cn.evledex.android.session.TransferInfo;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.DeviceInfo;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.MMJsonObject;

import com.google.gson.Gson;
import com.talrilio.util.storage.preference.ApNameStore;

import net.sf.fentalor.Session;

/**
 * A picker on the phone's hotspot: APHostService opens the hotspot, listens on 31113 and answers
 * each request type from the phone's database.
 */
@RunWith(RobolectricTestRunner.class)
public class APHostServiceTest {

	/** A handset's Wi-Fi with the hotspot calls that WifiApManager makes by reflection. */
	public static class HotspotWifiManager extends WifiManager {
		boolean apEnabled;
		String ssid;

		public HotspotWifiManager(Context context) {
			super(context, ReflectionHelpers.<IWifiManager>getField(context.getSystemService(Context.WIFI_SERVICE), "mService"),
					Looper.getMainLooper());
		}

		@Override
		public boolean setWifiEnabled(boolean enabled) {
			return true;
		}

		@Override
		public WifiConfiguration getWifiApConfiguration() {
			return new WifiConfiguration();
		}

		public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
			apEnabled = enabled;
			ssid = config.SSID;
			return true;
		}
	}

	private final Gson gson = new Gson();
	private final Map<Integer, MMJsonObject> replies = new HashMap<Integer, MMJsonObject>();
	private final MessageCallback recorder = new MessageCallback() {
		@Override
		public void onReceivedMessage(Message msg) {
			MMJsonObject json = gson.fromJson(((TransferInfo) msg.data).getText(), MMJsonObject.class);
			if (json.getType().endsWith("_RSP")) {
				replies.put(json.getSeq(), json);
			}
		}
	};
	private BackendServer backend;
	private FileTransferClient client;
	private ServiceController<APHostService> host;

	@After
	public void tearDown() {
		MMApplication.unregisterMessage(recorder);
		if (client != null) {
			client.close();
		}
		if (host != null) {
			host.destroy();
		}
		if (backend != null) {
			backend.stop();
		}
		System.clearProperty("mm.ap.ip");
	}

	private void send(int seq, String type, Object content) throws Exception {
		MMJsonObject json = new MMJsonObject();
		json.setSeq(seq);
		json.setType(type);
		json.setContent(gson.toJson(content));
		byte[] bytes = gson.toJson(json).getBytes("UTF-8");
		client.transferFile(new ByteArrayInputStream(bytes), MMJsonObject.NAME, bytes.length);
	}

	private void idleUntil(int replyCount, int deviceCount) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end
				&& (replies.size() < replyCount || APHostService.connectedDevices.size() < deviceCount)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void aPickerOnTheHotspotGetsEachRequestAnswered() throws Exception {
		MMAssistantApplication app = (MMAssistantApplication) RuntimeEnvironment.getApplication();
		backend = StandInCatalogue.load(app);
		HotspotWifiManager wifi = new HotspotWifiManager(app);
		shadowOf(app).setSystemService(Context.WIFI_SERVICE, wifi);
		System.setProperty("mm.ap.ip", "127.0.0.1");
		ApNameStore.getInstance(app).putString("ap_name", "MM@Shop");
		host = Robolectric.buildService(APHostService.class).create();
		assertTrue(wifi.apEnabled);
		assertEquals("MM@Shop", wifi.ssid);

		MMApplication.registerMessage(SessionMessageType.FILE_RECEIVED, recorder);
		long end = System.currentTimeMillis() + 10000;
		while (client == null) {
			FileTransferClient attempt = new FileTransferClient("127.0.0.1", 31113, null);
			try {
				attempt.start();
				client = attempt;
			} catch (Exception e) {
				assertTrue("host listens on 31113", System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
		idleUntil(0, 1);
		assertEquals(1, APHostService.connectedDevices.size());

		DeviceInfo device = new DeviceInfo();
		device.setPhone_brand("Acme");
		device.setPhone_model("X1");
		InstallRecord record = new InstallRecord();
		record.setColumn_app_name("斗地主");
		record.setColumn_page_name("com.example.cards");
		record.setColumn_resource_id("2011");
		send(1, "GET_APP_LIST_REQ", null);
		send(2, "GET_CITY_BUNDLE_APP_REQ", null);
		send(3, "GET_HOT_BUNDLE_APP_REQ", null);
		send(4, "GET_ASSIST_WORK_ID_REQ", null);
		send(5, "REPORT_DEVICE_INFO_REQ", device);
		send(6, "REPORT_INSTALLED_RECORD_REQ", record);
		idleUntil(5, 1);

		assertEquals("GET_APP_LIST_RSP", replies.get(1).getType());
		String apps = replies.get(1).getContent();
		assertTrue(apps.contains("清理大师") && apps.contains("斗地主") && !apps.contains("天气"));
		String city = replies.get(2).getContent();
		assertTrue(city.contains("装机必备") && city.contains("清理大师") && !city.contains("斗地主"));
		String hot = replies.get(3).getContent();
		assertTrue(hot.contains("热门游戏") && hot.contains("斗地主") && !hot.contains("装机必备"));
		assertEquals(StandInCatalogue.USER_ID, gson.fromJson(replies.get(4).getContent(), String.class));
		assertEquals("REPORT_INSTALLED_RECORD_RSP", replies.get(6).getType());
		assertEquals("X1", APHostService.connectedDevices.get(0).getDeviceInfo().getPhone_model());

		List<InstallRecord> stored = new InstallRecordDAO(app).queryWhere("1=1");
		assertEquals(1, stored.size());
		assertEquals("斗地主", stored.get(0).getColumn_app_name());
		assertEquals(StandInCatalogue.USER_ID, stored.get(0).getColumn_work_id());
		assertEquals("110108", stored.get(0).getColumn_area_code());
		assertNotNull(stored.get(0).getColumn_inst_time());

		// a reconnect from the same host replaces its entry; a closed connection drops it
		Session first = APHostService.connectedDevices.get(0).getSession();
		FileTransferClient again = new FileTransferClient("127.0.0.1", 31113, null);
		again.start();
		end = System.currentTimeMillis() + 10000;
		while (APHostService.connectedDevices.get(0).getSession() == first && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(1, APHostService.connectedDevices.size());
		again.close();
		end = System.currentTimeMillis() + 10000;
		while (!APHostService.connectedDevices.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(APHostService.connectedDevices.isEmpty());

		host.destroy();
		host = null;
		assertFalse(wifi.apEnabled);
	}

	@Test
	public void withoutTheHotspotCallsTheServiceReportsFailureAndStops() {
		MMAssistantApplication app = (MMAssistantApplication) RuntimeEnvironment.getApplication();
		ApNameStore.getInstance(app).putString("ap_name", "MM@Shop");
		APHostService service = Robolectric.buildService(APHostService.class).create().get();
		boolean failed = false;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			failed |= "cn.evledex.mmassistantphone.AP_START_FAIL".equals(intent.getAction());
		}
		assertTrue(failed);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
