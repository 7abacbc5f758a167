package cn.evledex.mmassistantphone.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import backend.BackendForTests;
import backend.BackendServer;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.ui.AboutActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The update check from the About screen: the version file, the offer, the APK download. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

	private BackendServer server;
	private File data;

	@Before
	public void setUp() throws Exception {
		// the version file offers 1.10 (its last version line counts)
		data = BackendForTests.copyData();
		Files.write(new File(data, "catalog.txt").toPath(), "version\t1.10\tfalse\thttp://pcweb.example/download/android/MMAssistant1.1.apk\t502\t<p>1.10</p>\n"
				.getBytes("UTF-8"), StandardOpenOption.APPEND);
		server = BackendForTests.start(data);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	@After
	public void tearDown() {
		BackendForTests.stop(server);
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本：V1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		// versions are compared part by part as numbers
		PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		installed.versionName = "1.9";

		activity.findViewById(R.id.btn_check_update).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到有最新的版本 1.10 是否立即下载更新?", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// kept in the app's own folder, where no other app can swap it before it is installed
		File apk = new File(activity.getDir("download", 0), "MMAssistant1.10.apk");
		assertEquals(new File("stubs/data/download/android/MMAssistant1.1.apk").length(), apk.length());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());

		// the same version is not offered again
		installed.versionName = "1.10";
		activity.findViewById(R.id.btn_check_update).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已经是最新版本了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aDownloadThatFailsIsNotHandedToTheInstaller() {
		new File(data, "download/android/MMAssistant1.1.apk").delete();
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9";

		activity.findViewById(R.id.btn_check_update).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
