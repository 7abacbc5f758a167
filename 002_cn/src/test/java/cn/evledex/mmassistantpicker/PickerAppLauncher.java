package cn.evledex.mmassistantpicker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import cn.evledex.base.download.service.DownloadService;
import cn.evledex.mmassistantphone.PhoneAppLauncher;
import cn.evledex.mmassistantpicker.service.APAccessoryService;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Starts the picker app in Robolectric (not a test; run it by name): the phone's own APHostService
 * code as its peer on 127.0.0.1:31113, the shadowed Wi-Fi joined to the phone's hotspot with the
 * gateway on this machine, then the Application from the manifest and the launcher activity, the
 * services it starts run; prints what the screen shows once it has joined.
 * mvn test-compile surefire:test@picker -Dtest=PickerAppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class PickerAppLauncher {

	@Test
	public void launch() throws Exception {
		PickerTestSupport.sdCardWithSpace();
		PhonePeer phone = new PhonePeer("12345", new ArrayList<TypeAppInfo>(), new ArrayList<BundleAppInfo>(),
				new ArrayList<BundleAppInfo>(Arrays.asList(PickerTestSupport.bundleApp("1", "装机必备"), PickerTestSupport.bundleApp("2", "装机必备"))));
		try {
			final Application app = RuntimeEnvironment.getApplication();
			WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			WifiInfo hotspot = ShadowWifiInfo.newInstance();
			shadowOf(hotspot).setSSID("MM@Phone-1234");
			shadowOf(hotspot).setInetAddress(InetAddress.getByName("192.168.43.2"));
			shadowOf(wifi).setConnectionInfo(hotspot);
			DhcpInfo dhcp = new DhcpInfo();
			dhcp.gateway = 0x0100007f; // 127.0.0.1, in the byte order Android keeps addresses in
			shadowOf(wifi).setDhcpInfo(dhcp);

			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(start, launch).setup().get();
			final Service[] services = { Robolectric.buildService(APAccessoryService.class).create().get(),
					Robolectric.buildService(DownloadService.class).create().get() };
			PickerTestSupport.waitFor("joined", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					PickerTestSupport.deliverStartedServices(services);
					return ((MMApplication) app).isConnected();
				}
			});
			for (int i = 0; i < 100; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("== " + app.getClass().getName() + " / " + start.getName());
			PhoneAppLauncher.print(activity.getWindow().getDecorView(), "");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog");
				PhoneAppLauncher.print(dialog.getWindow().getDecorView(), "");
			}
		} finally {
			phone.stop();
		}
	}
}
