package cn.evledex.mmassistantphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.apps.BaseAppFragment;
import cn.evledex.mmassistantphone.service.DownloadService;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.dao2.PreloadAppInfoDAO2;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.AreaInfo;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.UserInfo;
import cn.evledex.mmcommon.storage.StoragePaths;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen of an offline login: its tabs, menu, download badge and record backup. */
@RunWith(RobolectricTestRunner.class)
public class MainTabHostActivityTest {

	private MMAssistantApplication app;

	@Before
	public void offlineUser() {
		app = (MMAssistantApplication) RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// a device has an ANDROID_ID; Robolectric's settings hold none
		MMAssistantApplication.ANDROID_ID = "9774d56d682e549c";
		UserInfo user = new UserInfo();
		user.setId(MMAssistantApplication.ANDROID_ID);
		user.setUserName("zhang");
		AreaInfo area = new AreaInfo();
		area.setCode("0000");
		area.setName("全国");
		user.setArea(area);
		app.setCurrentUser(user);
		app.setOfflineUse(true);
		// Robolectric hands a bound connection the binder registered here: the real download service's
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
	}

	static ActivityController<MainTabHostActivity> start() {
		ActivityController<MainTabHostActivity> controller = Robolectric.buildActivity(MainTabHostActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void radioButtonsAndUserButtonSwitchTabs() {
		MainTabHostActivity activity = start().get();
		assertEquals("ProvinceAndCity", activity.tabHost.getCurrentTabTag());
		int[] radios = { R.id.rbtn_recommend, R.id.rbtn_category, R.id.rbtn_report, R.id.rbtn_connection, R.id.rbtn_downloadManager, R.id.rbtn_send };
		String[] tags = { "Recommend", "Category", "InstallRecord", "ApConnection", "DownloadManager", "SEND" };
		for (int i = 0; i < radios.length; i++) {
			((android.widget.RadioButton) activity.findViewById(radios[i])).setChecked(true);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tags[i], activity.tabHost.getCurrentTabTag());
			assertTrue(activity.getSupportFragmentManager().findFragmentByTag(tags[i]).isAdded());
		}
		activity.topBarGroup.check(R.id.rbtn_search);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SEARCH", activity.tabHost.getCurrentTabTag());
		assertEquals("应用搜索", activity.topBarTitle.getText().toString());
		assertEquals(-1, activity.mainTabGroup.getCheckedRadioButtonId());
		activity.findViewById(R.id.btn_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("UserInfo", activity.tabHost.getCurrentTabTag());
		assertEquals(-1, activity.topBarGroup.getCheckedRadioButtonId());
	}

	@Test
	public void backLeavesASubPageBeforeAskingToExit() {
		MainTabHostActivity activity = start().get();
		BaseAppFragment page = (BaseAppFragment) activity.getSupportFragmentManager().findFragmentByTag("ProvinceAndCity");
		page.addSubPage();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_back).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_user).getVisibility());
		activity.onBackPressed();
		assertEquals(0, page.getSubPageCount());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_back).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		activity.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pulledDeviceDataShowsOnTheDeviceTab() {
		MainTabHostActivity activity = start().get();
		app.mConnectState = 1;
		activity.mainTabGroup.check(R.id.rbtn_connection);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DeviceInfo", activity.tabHost.getCurrentTabTag());
		TextView info = (TextView) activity.findViewById(R.id.tv_device_info);
		assertEquals("正在读取手机信息...", info.getText().toString());
		Intent pulled = new Intent("cn.evledex.mmassistant.finish_pull_data");
		pulled.putExtra("dataALL", "{\"phone_brand\":\"Acme\",\"phone_model\":\"X1\"}");
		activity.sendBroadcast(pulled);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Acme", MMAssistantApplication.mCurrentDevice.getPhone_brand());
		assertTrue(info.getText().toString().contains("型号：X1"));
	}

	@Test
	public void searchListsTheStoredAppsWhoseNameHoldsTheKeyword() {
		PreloadAppInfoDAO2 catalogue = new PreloadAppInfoDAO2(app);
		String[] columns = { "pa_app_name", "pa_package_name", "pa_version_code", "pa_file_size", "pa_apk_exist", "pa_dtimes" };
		catalogue.insert(columns, new String[] { "天气", "com.example.weather", "1", "24576", "0", "0" });
		catalogue.insert(columns, new String[] { "计算器", "com.example.calculator", "1", "4096", "0", "0" });
		MainTabHostActivity activity = start().get();
		activity.topBarGroup.check(R.id.rbtn_search);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.et_kw)).setText("天");
		activity.findViewById(R.id.btn_search).performClick();
		ListView results = (ListView) activity.findViewById(R.id.lv_list);
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("com.example.weather", ((AppInfo) results.getAdapter().getItem(0)).getPackageName());
	}

	static void download(MainTabHostActivity activity, int type) {
		AppInfo info = new AppInfo();
		info.setAppName("地图");
		info.setPackageName("com.example.map");
		info.setDownloadUrl("http://apk.example/map.apk");
		Intent intent = new Intent("cn.evledex.mmassistantphone.DownloadReceiver");
		intent.putExtra("type", type);
		intent.putExtra("appinfo", info);
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuOpensAboutRefusesRefreshWhileDownloadingAndExitsAfterConfirm() {
		MainTabHostActivity activity = start().get();
		activity.onMenuOpened(0, null);
		assertTrue(activity.menuPopup.isShowing());
		activity.menuPopup.getContentView().findViewById(R.id.btn_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		download(activity, 6);
		activity.menuPopup.getContentView().findViewById(R.id.btn_reflesh).performClick();
		assertEquals("有下载任务,不能刷新", ShadowToast.getTextOfLatestToast());
		activity.onMenuOpened(0, null);
		activity.menuPopup.getContentView().findViewById(R.id.btn_exit).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadBroadcastsCountOnTheBadge() {
		MainTabHostActivity activity = start().get();
		download(activity, 6);
		assertEquals(View.VISIBLE, activity.downloadCountTip.getVisibility());
		assertEquals("1", activity.downloadCountTip.getText().toString());
		download(activity, 4);
		assertEquals(View.GONE, activity.downloadCountTip.getVisibility());
	}

	@Test
	public void theScreenListensForDownloadsOnceAfterItStopsAndStartsAgain() {
		ActivityController<MainTabHostActivity> controller = start();
		controller.pause().stop().start().resume();
		int receivers = 0;
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent("cn.evledex.mmassistantphone.DownloadReceiver"))) {
			if (receiver instanceof DownloadReceiver) {
				receivers++;
			}
		}
		assertEquals(1, receivers);
	}

	@Test
	public void installRecordsAreBackedUpOnPauseAndRestoredByTheLoginScreen() throws Exception {
		InstallRecordDAO dao = new InstallRecordDAO(app);
		InstallRecord record = new InstallRecord();
		// a name that the CSV rows must quote
		record.setColumn_app_name("地图, \"Pro\"\n2");
		record.setColumn_page_name("com.example.map");
		record.setColumn_username("zhang");
		dao.insertRecord(record);
		start().pause();
		// the backup is encrypted
		byte[] backup = Files.readAllBytes(new File(StoragePaths.dbDir, "bk.mm").toPath());
		assertFalse(new String(backup, "ISO-8859-1").contains("com.example.map"));
		dao.delete("''", "");
		assertEquals(0, dao.query().size());
		LoginActivityTest.start();
		for (int i = 0; i < 1000 && dao.query().isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, dao.query().size());
		assertEquals("地图, \"Pro\"\n2", dao.query().get(0).getColumn_app_name());
		assertEquals("com.example.map", dao.query().get(0).getColumn_page_name());
		assertEquals("zhang", dao.query().get(0).getColumn_username());
	}
}
