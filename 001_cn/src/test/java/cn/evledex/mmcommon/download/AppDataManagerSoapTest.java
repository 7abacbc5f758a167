package cn.evledex.mmcommon.download;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import backend.BackendForTests;
import backend.BackendServer;
import cn.evledex.mmcommon.dao2.AppTypeDao;
import cn.evledex.mmcommon.dao2.PreloadAppInfoDAO2;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.AppType;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SOAP round trips of the catalogue through the stand-in back-end into the database. */
@RunWith(RobolectricTestRunner.class)
public class AppDataManagerSoapTest {

	private BackendServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = BackendForTests.start();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		BackendForTests.stop(server);
	}

	@Test
	public void appTypesOfBothLevelsAreStored() throws Exception {
		new AppDataManager(context).refreshAppTypes();
		List<AppType> types = new AppTypeDao(context).query("at_two_level", "101");
		assertEquals(1, types.size());
		assertEquals("系统工具", types.get(0).getTypeName());
		assertEquals("1", types.get(0).getOneLevel());
		assertEquals(2, new AppTypeDao(context).query("at_one_level", "2").size());
	}

	@Test
	public void pagesOfOneTypeAreStoredAndOnlyAFilledPageAdvancesTheLoadPage() throws Exception {
		AppDataManager manager = new AppDataManager(context);
		manager.refreshAppTypes();
		AppTypeDao typeDao = new AppTypeDao(context);
		manager.fetchAndSyncPage("1", "101", 1);
		manager.fetchAndSyncPage("1", "101", 2);
		manager.fetchAndSyncPage("1", "101", 3);
		assertEquals(2, typeDao.getLoadPage2("101"));
		List<AppInfo> apps = new PreloadAppInfoDAO2(context).queryWhere("pa_type='系统工具'");
		assertEquals(14, apps.size());
		AppInfo torch = new PreloadAppInfoDAO2(context).queryWhere("pa_package_name='com.example.torch'").get(0);
		assertEquals("300001002", torch.getCaid());
		assertEquals("http://downloads.example:8080/apk/1002.apk", torch.getDownloadUrl());
	}
}
