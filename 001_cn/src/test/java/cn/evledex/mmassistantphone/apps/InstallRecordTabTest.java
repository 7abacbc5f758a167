package cn.evledex.mmassistantphone.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendForTests;
import backend.BackendServer;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.receiver.NetChangeReceiver;
import cn.evledex.mmassistantphone.upload.InstallHistoryUploadTask;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.InstallRecord;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The install-record tab: the user's local records, their upload and their CSV export. */
@RunWith(RobolectricTestRunner.class)
public class InstallRecordTabTest {

	private BackendServer server;
	private MMAssistantApplication app;

	@Before
	public void setUp() throws Exception {
		app = (MMAssistantApplication) RuntimeEnvironment.getApplication();
		server = MainScreen.onlineUser(app);
		Environment.getExternalStorageDirectory().mkdirs();
		InstallRecordDAO dao = new InstallRecordDAO(app);
		dao.delete("''", "");
		dao.insertRecord(record("u1001", "清理大师"));
		dao.insertRecord(record("u1001", "手电筒"));
		dao.insertRecord(record("u9", "斗地主"));
	}

	@After
	public void tearDown() {
		BackendForTests.stop(server);
	}

	static InstallRecord record(String workId, String appName) {
		InstallRecord record = new InstallRecord();
		record.setColumn_work_id(workId);
		record.setColumn_app_name(appName);
		record.setColumn_upload("0");
		record.setColumn_area_code("440300");
		record.setColumn_username("other");
		return record;
	}

	static FragmentActivity show(Fragment fragment, String tag) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String uploadState(ListView list, int position) {
		android.view.View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_record_upload)).getText().toString();
	}

	@Test
	public void theUsersRecordsAreUploadedWhenTheNetworkComesBackAndTheListShowsIt() {
		FragmentActivity activity = show(new ReportTabFragment(), "InstallRecord");
		ListView list = (ListView) activity.findViewById(R.id.record_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("未上传", uploadState(list, 0));

		new NetChangeReceiver().onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, server.getInstallRecords().size());
		assertEquals("u1001", server.getInstallRecords().get(0).get("CreateUserId"));
		assertEquals("上传报表成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已上传", uploadState(list, 0));
		assertEquals("已上传", uploadState(list, 1));

		((android.widget.RadioButton) activity.findViewById(R.id.rb_history_report)).setChecked(true);
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.fl_history_report).getVisibility());
		assertEquals(android.view.View.GONE, activity.findViewById(R.id.fl_local_report).getVisibility());
	}

	@Test
	public void aNewInstallIsUploadedAtOnceAndMarked() {
		InstallRecordDAO dao = new InstallRecordDAO(app);
		InstallRecord record = dao.queryWhere("i_app_name='清理大师'").get(0);
		new InstallHistoryUploadTask(app).execute(record);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上传报表成功", ShadowToast.getTextOfLatestToast());
		assertEquals("清理大师", server.getInstallRecords().get(0).get("ResourceName"));
		assertEquals("1", dao.queryWhere("i_app_name='清理大师'").get(0).getColumn_upload());
	}

	@Test
	public void theListIsExportedAsCsvToTheSdCard() throws Exception {
		FragmentActivity activity = show(new ReportTabFragment(), "InstallRecord");
		activity.findViewById(R.id.bt_explort).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		String fileName = message.substring(message.indexOf("MM手机助手安装记录"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String csv = new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), fileName).toPath()), "GB2312");
		assertEquals(3, csv.split("\n").length);
		assertTrue(csv.contains("u1001,,清理大师"));
	}

	@Test
	public void withNoCurrentUserTheListIsEmptyButWorking() {
		app.setCurrentUser(null);
		FragmentActivity activity = show(new InstallRecordFragment(), "records");
		ListView list = (ListView) activity.findViewById(R.id.record_list);
		assertEquals(0, list.getAdapter().getCount());
	}
}
