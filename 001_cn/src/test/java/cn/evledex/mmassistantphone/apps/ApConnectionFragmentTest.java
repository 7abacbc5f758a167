package cn.evledex.mmassistantphone.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mortbay.ijetty.IJetty;
import org.mortbay.ijetty.IJettyService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.service.APHostService;
import cn.evledex.mmassistantphone.service.DownloadService;
import cn.evledex.mmassistantphone.ui.ApIniteActivity;
import cn.evledex.mmassistantphone.ui.MainTabHostActivity;
import cn.evledex.mmassistantphone.ui.ModifyAPNameActivity;

/**
 * The hotspot screen: the main screen's connection tab with no handset on USB, renaming the
 * hotspot, creating it, and the invitation once the web server is up.
 */
@RunWith(RobolectricTestRunner.class)
public class ApConnectionFragmentTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void createdHotspotLeadsToTheInvitation() throws Exception {
		MMAssistantApplication app = (MMAssistantApplication) RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.setOfflineUse(true);
		DownloadService downloads = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), downloads.onBind(null));
		// a web app left by an older version is deleted before mm.war is installed
		File stale = new File(IJetty.__JETTY_DIR, "webapps/mm/old.html");
		stale.getParentFile().mkdirs();
		stale.createNewFile();
		ActivityController<MainTabHostActivity> controller = Robolectric.buildActivity(MainTabHostActivity.class).setup();
		MainTabHostActivity main = controller.get();
		idle();
		((android.widget.RadioGroup) main.findViewById(R.id.rgroup_main_tab)).check(R.id.rbtn_connection);
		idle();
		// the web app is installed from the assets' mm.war
		assertTrue(new File(IJetty.__JETTY_DIR, "webapps/mm/WEB-INF/web.xml").isFile());
		assertFalse(stale.exists());

		// renaming: the name goes through ApNameStore and shows when the screen comes back
		main.findViewById(R.id.tv_modify_ap_name).performClick();
		Intent rename = shadowOf(main).getNextStartedActivity();
		assertEquals(ModifyAPNameActivity.class.getName(), rename.getComponent().getClassName());
		ModifyAPNameActivity modify = Robolectric.buildActivity(ModifyAPNameActivity.class, rename).setup().get();
		((EditText) modify.findViewById(R.id.et_ap_name)).setText("Shop");
		modify.findViewById(R.id.btn_modify_ap_name).performClick();
		assertTrue(modify.isFinishing());
		shadowOf(main).receiveResult(rename, android.app.Activity.RESULT_OK, shadowOf(modify).getResultIntent());
		controller.pause().resume();
		assertEquals("MM@Shop", ((TextView) main.findViewById(R.id.tv_ap_name)).getText().toString());

		shadowOf(app).clearStartedServices();
		main.findViewById(R.id.btn_create_ap_connection).performClick();
		assertEquals(APHostService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		app.sendBroadcast(new Intent("cn.evledex.mmassistantphone.AP_START_SUCCESS"));
		Intent ip = new Intent("cn.evledex.mmassistantphone.AP_IP_SUCCESS");
		ip.putExtra("ip", "127.0.0.1");
		ip.putExtra("SSID", "MM@Shop");
		app.sendBroadcast(ip);
		idle();
		Intent jetty = shadowOf(app).getNextStartedService();
		assertEquals(IJettyService.class.getName(), jetty.getComponent().getClassName());
		assertEquals("8080", jetty.getStringExtra("org.mortbay.ijetty.port"));
		app.sendBroadcast(new Intent("org.mortbay.ijetty.start_success"));
		idle();

		Intent invite = shadowOf(main).getNextStartedActivity();
		assertEquals(ApIniteActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8080/mm", invite.getStringExtra("server_address"));
		ApIniteActivity inviteScreen = Robolectric.buildActivity(ApIniteActivity.class, invite).setup().get();
		assertEquals("http://127.0.0.1:8080/mm", ((TextView) inviteScreen.findViewById(R.id.tv_method_2)).getText().toString());
		assertTrue(((TextView) inviteScreen.findViewById(R.id.tv_help_tips)).getText().toString().contains("MM@Shop"));
		assertNotNull(((BitmapDrawable) ((ImageView) inviteScreen.findViewById(R.id.iv_qt)).getDrawable()).getBitmap());
	}
}
