package cn.evledex.mmassistantpicker.ui;

import static cn.evledex.mmassistantpicker.PickerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import cn.evledex.mmassistantpicker.MMApplication;
import cn.evledex.mmassistantpicker.PhonePeer;
import cn.evledex.mmassistantpicker.PickerTestSupport;
import cn.evledex.mmassistantpicker.service.AssistCommManager;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.TypeAppInfo;

import com.mm.zebra.DeamonServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * An app the picker installed is reported to the phone, which stores the record, and its header
 * goes to the resident daemon (the stand-in on 127.0.0.1:9007) with the phone's work id.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReportTest {

	private PhonePeer phone;
	private DeamonServer deamon;

	@Before
	public void setUp() throws Exception {
		PickerTestSupport.sdCardWithSpace();
		phone = new PhonePeer("12345", new ArrayList<TypeAppInfo>(), new ArrayList<BundleAppInfo>(),
				new ArrayList<BundleAppInfo>());
		deamon = new DeamonServer(9007, Files.createTempDirectory("deamon").toFile());
		deamon.start();
	}

	@After
	public void tearDown() throws Exception {
		AssistCommManager.getInstance(RuntimeEnvironment.getApplication()).closeConnection();
		phone.stop();
		deamon.stop();
	}

	@Test
	public void installedAppIsReportedToThePhoneAndTheDeamon() throws Exception {
		final MainUIActivity activity = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		// the link the connect flow sets up
		Thread link = new Thread() {
			@Override
			public void run() {
				AssistCommManager.getInstance(activity).setupConnection("127.0.0.1", 31113);
			}
		};
		link.start();
		waitFor("work id", new Callable<Boolean>() {
			public Boolean call() {
				return "12345".equals(((MMApplication) activity.getApplication()).getAssistId());
			}
		});

		AppInfo app = new AppInfo();
		app.appName = "示例";
		app.packageName = "com.example.demo";
		app.versionName = "1.0";
		app.caid = "1001";
		app.dataId = "D1001";
		activity.addInstallApp(app);
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demo")));

		final InstallRecordDAO records = new InstallRecordDAO(activity);
		waitFor("record stored by the phone", new Callable<Boolean>() {
			public Boolean call() {
				return !records.queryWhere("i_package_name = 'com.example.demo'").isEmpty();
			}
		});
		List<InstallRecord> stored = records.queryWhere("i_package_name = 'com.example.demo'");
		assertEquals("D1001", stored.get(0).getColumn_resource_id());
		assertEquals("示例", stored.get(0).getColumn_app_name());

		waitFor("header sent", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("完成信息发送!") && deamon.getHeadsFile().length() > 0;
			}
		});
		String heads = new String(Files.readAllBytes(deamon.getHeadsFile().toPath()), "UTF-8");
		assertTrue(heads, heads.contains("\"packageName\":\"com.example.demo\""));
		assertTrue(heads, heads.contains("\"userId\":\"12345\""));
		assertTrue(heads, heads.contains("\"caid\":\"1001\""));
		// the app is no longer waited for
		assertEquals(null, activity.getInstallAppInfoBy("com.example.demo"));
	}
}
