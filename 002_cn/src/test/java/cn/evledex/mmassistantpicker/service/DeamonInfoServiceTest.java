package cn.evledex.mmassistantpicker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resident daemon is started only once its app is installed. */
@RunWith(RobolectricTestRunner.class)
public class DeamonInfoServiceTest {

	@Test
	public void startsTheDaemonWhenItsAppIsInstalled() {
		DeamonInfoService service = Robolectric.buildService(DeamonInfoService.class).create().get();
		service.onStartCommand(new Intent(), 0, 1);
		assertFalse(DeamonInfoService.isDeamonStarted);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		PackageInfo deamon = new PackageInfo();
		deamon.packageName = "com.mm.zebra";
		deamon.applicationInfo = new ApplicationInfo();
		deamon.applicationInfo.packageName = "com.mm.zebra";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(deamon);
		service.onStartCommand(new Intent(), 0, 2);
		assertTrue(DeamonInfoService.isDeamonStarted);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.evledex.system.main.DeamonService", start.getAction());
		assertEquals("com.mm.zebra", start.getPackage());
	}
}
