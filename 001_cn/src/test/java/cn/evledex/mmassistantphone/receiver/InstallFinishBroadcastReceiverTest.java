package cn.evledex.mmassistantphone.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Package broadcasts: the receiver is declared for them and keeps the local app list. */
@RunWith(RobolectricTestRunner.class)
public class InstallFinishBroadcastReceiverTest {

	@Test
	public void aRemovedAppLeavesTheLocalListAndAnUpdateOfThisAppRelaunchesIt() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.torch";
		shadowOf(app.getPackageManager()).installPackage(info);
		MMAssistantApplication.reloadLocalInstalledApps();
		assertTrue(MMAssistantApplication.getLocalInstalledApps().containsKey("com.example.torch"));

		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.torch"));
		assertEquals(InstallFinishBroadcastReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo.name);
		shadowOf(app.getPackageManager()).removePackage("com.example.torch");
		new InstallFinishBroadcastReceiver().onReceive(app, removed);
		assertFalse(MMAssistantApplication.getLocalInstalledApps().containsKey("com.example.torch"));

		new InstallFinishBroadcastReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
