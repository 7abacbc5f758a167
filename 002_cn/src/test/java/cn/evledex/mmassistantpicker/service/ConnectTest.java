package cn.evledex.mmassistantpicker.service;

import static cn.evledex.mmassistantpicker.PickerTestSupport.bundleApp;
import static cn.evledex.mmassistantpicker.PickerTestSupport.deliverStartedServices;
import static cn.evledex.mmassistantpicker.PickerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import cn.evledex.android.session.FileTransferClient;
import cn.evledex.mmassistantphone.service.APHostService;
import cn.evledex.mmassistantpicker.MMApplication;
import cn.evledex.mmassistantpicker.PhonePeer;
import cn.evledex.mmassistantpicker.PickerTestSupport;
import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.ui.MainUIActivity;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The picker finds the phone's hotspot in the shadowed Wi-Fi, joins it and reaches the phone at the
 * gateway address, which the run sets to this machine (127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	private WifiManager wifi;
	private PhonePeer phone;
	private MainUIActivity activity;
	private APAccessoryService accessory;
	private WatcherService watcher;

	@Before
	public void setUp() throws Exception {
		PickerTestSupport.sdCardWithSpace();
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		APHostService.connectedDevices.clear();
	}

	@After
	public void tearDown() throws Exception {
		AssistCommManager.getInstance(RuntimeEnvironment.getApplication()).closeConnection();
		if (phone != null) {
			phone.stop();
		}
		if (watcher != null) {
			watcher.onDestroy();
		}
	}

	private void hotspots(String... ssids) {
		ArrayList<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[ESS]", -40, 2437));
		}
		shadowOf(wifi).setScanResults(results);
	}

	/** Opens the main screen; its search for the hotspot sees the scan results. */
	private void openAndScan() throws Exception {
		activity = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		accessory = Robolectric.buildService(APAccessoryService.class).create().get();
		deliverStartedServices(accessory);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * What the system does after enableNetwork: the handset is on the hotspot with an address, and
	 * DHCP names the gateway, which the run sets to this machine.
	 */
	private void joined(String ssid) throws Exception {
		joined(ssid, "192.168.43.2");
	}

	private void joined(String ssid, String address) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		if (address != null) {
			shadowOf(info).setInetAddress(InetAddress.getByName(address));
		}
		shadowOf(wifi).setConnectionInfo(info);
		// the gateway in the form Android keeps addresses in
		WifiInfo gateway = ShadowWifiInfo.newInstance();
		shadowOf(gateway).setInetAddress(InetAddress.getByName("127.0.0.1"));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = gateway.getIpAddress();
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	private String status() {
		return ((TextView) activity.findViewById(R.id.text_connection)).getText().toString();
	}

	@Test
	public void joinsThePhonesHotspotAndConnects() throws Exception {
		phone = new PhonePeer("12345", new ArrayList<TypeAppInfo>(), new ArrayList<BundleAppInfo>(),
				new ArrayList<BundleAppInfo>(Arrays.asList(bundleApp("1", "热门"))));
		hotspots("MM@Phone-1234", "HomeWifi");
		openAndScan();
		assertTrue(PickerTestSupport.dialogShows(R.id.view_choose_ap));

		PickerTestSupport.clickDialogButton(R.id.btn_ok);
		joined("MM@Phone-1234");
		waitFor("connected", new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.connected).equals(status());
			}
		});
		assertTrue(((MMApplication) RuntimeEnvironment.getApplication()).isConnected());
		assertEquals("127.0.0.1", APAccessoryService.ConnectingApAddress);
		// the phone keeps the picker's device report
		waitFor("device report", new Callable<Boolean>() {
			public Boolean call() {
				return APHostService.connectedDevices.size() == 1
						&& APHostService.connectedDevices.get(0).getDeviceInfo() != null;
			}
		});
		// the work id arrives without JSON quotes
		waitFor("work id", new Callable<Boolean>() {
			public Boolean call() {
				return "12345".equals(((MMApplication) RuntimeEnvironment.getApplication()).getAssistId());
			}
		});
	}

	@Test
	public void noPhoneListeningIsShownAsFailure() throws Exception {
		hotspots("MM@Phone-1234");
		openAndScan();
		PickerTestSupport.clickDialogButton(R.id.btn_ok);
		joined("MM@Phone-1234");
		waitFor("connect failure shown", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("连接失败");
			}
		});
		assertEquals(activity.getString(R.string.no_connection), status());
		assertFalse(((MMApplication) RuntimeEnvironment.getApplication()).isConnected());
	}

	@Test
	public void noHotspotFoundIsShown() throws Exception {
		hotspots("HomeWifi");
		openAndScan();
		assertTrue(PickerTestSupport.dialogShows(R.id.view_discover_ap));
		// the search gives up after APAccessoryService.SCAN_TIME_OUT
		waitFor("no hotspot found", new Callable<Boolean>() {
			public Boolean call() {
				return PickerTestSupport.dialogShows(R.id.view_no_discover);
			}
		});
	}

	@Test
	public void hotspotWithoutAnAddressFails() throws Exception {
		phone = new PhonePeer("12345", new ArrayList<TypeAppInfo>(), new ArrayList<BundleAppInfo>(),
				new ArrayList<BundleAppInfo>());
		hotspots("MM@Phone-1234");
		openAndScan();
		PickerTestSupport.clickDialogButton(R.id.btn_ok);
		joined("MM@Phone-1234", null);
		waitFor("connect failure shown", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("连接失败");
			}
		});
		assertEquals(activity.getString(R.string.no_connection), status());
	}

	@Test
	public void okWithNoHotspotChosenAsksAgain() throws Exception {
		hotspots("MM@Phone-1", "MM@Phone-2");
		openAndScan();
		PickerTestSupport.clickDialogButton(R.id.btn_ok);
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse(AP.ACTION_CONNECT_ASSIST.equals(sent.getAction()));
		}
		assertTrue(PickerTestSupport.dialogShows(R.id.view_choose_ap));
	}

	@Test
	public void usbSessionClosingKeepsTheWifiLink() throws Exception {
		phone = new PhonePeer("12345", new ArrayList<TypeAppInfo>(), new ArrayList<BundleAppInfo>(),
				new ArrayList<BundleAppInfo>());
		hotspots("MM@Phone-1234");
		openAndScan();
		PickerTestSupport.clickDialogButton(R.id.btn_ok);
		joined("MM@Phone-1234");
		waitFor("connected", new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.connected).equals(status());
			}
		});
		// the phone on USB pulls the device info from the watcher and hangs up
		watcher = Robolectric.buildService(WatcherService.class).create().get();
		watcher.onStartCommand(new Intent(), 0, 1);
		final FileTransferClient usb = new FileTransferClient("127.0.0.1", 31112, null);
		waitFor("watcher listening", new Callable<Boolean>() {
			public Boolean call() {
				try {
					usb.start();
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
		usb.close();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse(AP.ACTION_DISCONNECT.equals(sent.getAction()));
		}
		assertEquals(activity.getString(R.string.connected), status());
		// the link to the phone still answers
		final FutureTask<String> workId = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				return AssistCommManager.getInstance(activity).getAssistUserId();
			}
		});
		new Thread(workId).start();
		waitFor("answer", new Callable<Boolean>() {
			public Boolean call() {
				return workId.isDone();
			}
		});
		assertEquals("12345", workId.get());
	}
}
