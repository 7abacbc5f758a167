package cn.evledex.mmassistantphone.ui;

import static cn.evledex.mmassistantphone.HandsetFolder.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.evledex.mmassistantphone.HandsetFolder;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.service.DeamonInfoService;
import cn.evledex.mmassistantphone.service.DownloadService;
import cn.evledex.mmassistantphone.service.PickAppInfoService;

@RunWith(RobolectricTestRunner.class)
public class DeviceWatchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pluggingTheHandsetInAndOutUpdatesTheMainScreenAndStartsAndStopsItsServices() throws Exception {
		HandsetFolder handset = new HandsetFolder(folder.getRoot(), "offline");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
				Robolectric.buildService(DownloadService.class).create().get().onBind(null));
		ActivityController<MainTabHostActivity> controller = Robolectric.buildActivity(MainTabHostActivity.class).setup();
		final MainTabHostActivity activity = controller.get();
		final MMAssistantApplication app = (MMAssistantApplication) activity.getApplication();
		ShadowActivity shadow = shadowOf(activity);

		// Not yet allowed by the customer: the tip asks for it.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.dialog != null;
			}
		});
		assertEquals(-1, app.mConnectState);
		// The connection tab, open while no device is on USB, is the hotspot page.
		activity.mainTabGroup.check(R.id.rbtn_connection);
		assertEquals("ApConnection", activity.tabHost.getCurrentTabTag());

		handset.setState("online");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return app.mConnectState == 1 && activity.dialog == null;
			}
		});
		assertEquals("DeviceInfo", activity.tabHost.getCurrentTabTag());
		assertEquals(View.VISIBLE, activity.connectTips.getVisibility());
		assertEquals(R.id.rbtn_connection, activity.mainTabGroup.getCheckedRadioButtonId());
		assertEquals("HS0001", MMAssistantApplication.mConnectedDeviceSerialNumber);
		List<String> started = new ArrayList<String>();
		for (Intent service; (service = shadow.getNextStartedService()) != null;) {
			started.add(service.getComponent().getClassName());
		}
		assertTrue(started.contains(PickAppInfoService.class.getName()));
		assertTrue(started.contains(DeamonInfoService.class.getName()));

		// The hotspot page, seen while the handset was offline, stopped the hotspot's web server.
		while (shadow.getNextStoppedService() != null) {
		}
		handset.pullOut();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return MMAssistantApplication.mConnectedDeviceSerialNumber == null;
			}
		});
		assertEquals(-1, app.mConnectState);
		assertEquals(View.GONE, activity.connectTips.getVisibility());
		assertEquals(View.GONE, activity.installTips.getVisibility());
		assertEquals(PickAppInfoService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
		assertEquals(DeamonInfoService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
		controller.pause().stop().destroy();
	}
}
