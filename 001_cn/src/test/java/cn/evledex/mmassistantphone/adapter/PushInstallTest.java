package cn.evledex.mmassistantphone.adapter;

import static cn.evledex.mmassistantphone.HandsetFolder.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evledex.mmassistantphone.HandsetFolder;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.qrcode.ShellExecutor;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DeviceInfo;
import com.shell.adb.AdbMonitor;
import com.shell.adb.NetworkRedirector;
import com.shell.adb.TaskQueue;

/** Pushing apps from the bundle list to the handset on USB, and what an install's result does. */
@RunWith(RobolectricTestRunner.class)
public class PushInstallTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HandsetFolder handset;
	private FragmentActivity activity;
	private MMAssistantApplication app;
	private AppExpandableListAdapter adapter;
	private ExpandableListView listView;
	private NetworkRedirector redirector;

	@Before
	public void bundleOfTwoDownloadedApps() throws Exception {
		handset = new HandsetFolder(folder.getRoot(), "online");
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		app = (MMAssistantApplication) activity.getApplication();
		app.mConnectState = 1;
		MMAssistantApplication.mCurrentDevice = null;
		listView = new ExpandableListView(activity);
		adapter = new AppExpandableListAdapter(activity, null, listView);
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		apps.add(downloaded("com.example.map", "地图"));
		apps.add(downloaded("com.example.news", "新闻"));
		AppBundle bundle = new AppBundle();
		bundle.setBundleName("热门");
		LinkedHashMap<AppBundle, ArrayList<AppInfo>> map = new LinkedHashMap<AppBundle, ArrayList<AppInfo>>();
		map.put(bundle, apps);
		adapter.setBundleMap(map);
		listView.setAdapter(adapter);
		TaskQueue.getInstance().clear();
		redirector = new NetworkRedirector(activity);
		redirector.applyRedirect();
		AdbMonitor.getInstance().init(activity, null, null);
	}

	@After
	public void tearDown() {
		redirector.removeRedirect();
	}

	private AppInfo downloaded(String pkg, String name) throws Exception {
		AppInfo info = new AppInfo();
		info.setPackageName(pkg);
		info.setAppName(name);
		info.setVersionName("1.0");
		info.setDataId("d-" + pkg);
		info.setApkExist(1);
		info.setPath(HandsetFolder.apk(folder.newFile(pkg + ".apk"), pkg, 1).getPath());
		return info;
	}

	@Test
	public void oneKeyPushQueuesEveryAppOfTheBundleAndInstallsThemOnTheHandset() throws Exception {
		adapter.getGroupView(0, false, null, listView).findViewById(R.id.btn_one_key_install).performClick();
		final List<AppInfo> apps = adapter.getAppsAt(0);
		assertEquals(2, TaskQueue.getInstance().getInstallList().size());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return TaskQueue.getInstance().size() == 0 && apps.get(1).getState() == 2;
			}
		});
		assertEquals(2, apps.get(0).getState());
		assertTrue(handset.has("com.example.map"));
		assertTrue(handset.has("com.example.news"));
		assertEquals(2, app.getInstallApps().size());
	}

	@Test
	public void installResultWritesTheRecordAndTellsTheResidentService() throws Exception {
		DeviceInfo device = new DeviceInfo();
		device.setImei("861234567890123");
		device.setPhone_brand("Acme");
		MMAssistantApplication.mCurrentDevice = device;
		// The resident service on the handset, reached through the forward DeamonInfoService makes.
		ServerSocket resident = new ServerSocket();
		resident.setReuseAddress(true);
		resident.bind(new InetSocketAddress("127.0.0.1", 9007));
		ShellExecutor.exec2("/data/local/tmp/adb forward tcp:11126 tcp:9007");

		LinearLayout parent = new LinearLayout(activity);
		adapter.getChildView(0, 0, false, null, parent).findViewById(R.id.btn_install).performClick();
		resident.setSoTimeout(15000);
		Socket session = resident.accept();
		session.setSoTimeout(3000);
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		InputStream in = session.getInputStream();
		byte[] buf = new byte[4096];
		try {
			for (int n; !received.toString("UTF-8").contains("com.example.map") && (n = in.read(buf)) != -1;) {
				received.write(buf, 0, n);
			}
		} catch (java.net.SocketTimeoutException e) {
		}
		session.close();
		resident.close();
		assertTrue(received.toString("UTF-8"), received.toString("UTF-8").contains("com.example.map"));

		final InstallRecordDAO dao = new InstallRecordDAO(activity);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !dao.queryWhere("i_package_name='com.example.map'").isEmpty();
			}
		});
		assertEquals("861234567890123", dao.queryWhere("i_package_name='com.example.map' order by _id desc").get(0).getColumn_imei());
		assertTrue(handset.has("com.example.map"));
	}
}
