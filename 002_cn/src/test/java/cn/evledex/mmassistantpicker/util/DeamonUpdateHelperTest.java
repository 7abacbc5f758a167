package cn.evledex.mmassistantpicker.util;

import static cn.evledex.mmassistantpicker.PickerTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import cn.evledex.mmassistantpicker.PickerTestSupport;
import cn.evledex.mmassistantpicker.service.DeamonInfoService;
import cn.evledex.mmassistantpicker.ui.MainUIActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The daemon app is fetched from the phone's web server and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DeamonUpdateHelperTest {

	private static final byte[] APK = { 'P', 'K', 3, 4 };
	private HttpServer phone;
	private MainUIActivity activity;
	private String url;

	@Before
	public void setUp() throws Exception {
		PickerTestSupport.sdCardWithSpace();
		File folder = Files.createTempDirectory("phone-picker").toFile();
		FileOutputStream out = new FileOutputStream(new File(folder, "M_Deamon.apk"));
		out.write(APK);
		out.close();
		phone = PickerTestSupport.phoneWebServer(folder);
		url = "http://127.0.0.1:" + phone.getAddress().getPort() + "/mm/download?file=M_Deamon.apk";
		Field instance = DeamonUpdateHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(MainUIActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		phone.stop(0);
	}

	private static void press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowActivity.IntentForResult waitForActivity(final int requestCode) throws Exception {
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor("activity for request " + requestCode, new Callable<Boolean>() {
			public Boolean call() {
				ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
				if (next != null && next.requestCode == requestCode) {
					started[0] = next;
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	@Test
	public void unknownSourcesOffThenOnInstallsTheDaemon() throws Exception {
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		// a first try cancelled at once leaves the next one working
		DeamonUpdateHelper.getInstance(activity).update(url);
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_NEGATIVE);

		DeamonUpdateHelper.getInstance(activity).update(url);
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor("settings prompt", new Callable<Boolean>() {
			public Boolean call() {
				return "更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			}
		});
		// kept in the app's own folder, where no other app can swap it before it is installed
		File saved = new File(activity.getDir("download", 0), "M_Deamon_FromHost.apk");
		assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
		press(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult settings = waitForActivity(10);
		assertEquals("android.settings.APPLICATION_SETTINGS", settings.intent.getAction());

		// the user allows unknown sources and comes back
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult install = waitForActivity(11);
		assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		assertEquals(saved.getAbsolutePath(), install.intent.getData().getPath());

		// back from the installer the daemon check runs
		shadowOf(activity).receiveResult(install.intent, Activity.RESULT_OK, null);
		Intent check = shadowOf(activity).getNextStartedService();
		while (check.getComponent() == null
				|| !DeamonInfoService.class.getName().equals(check.getComponent().getClassName())) {
			check = shadowOf(activity).getNextStartedService();
		}
	}
}
