package com.example.jetty_webapp.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mortbay.ijetty.IJettyService;
import org.mortbay.ijetty.util.IJettyServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.BackendServer;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.service.StandInCatalogue;
import cn.evledex.mmcommon.storage.StoragePaths;

/**
 * The mm web app as the phone serves it: mm.war from the assets installed by IJettyServer, Jetty
 * started through IJettyService, pages built from the phone's WebDataContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
	private BackendServer backend;
	private ServiceController<IJettyService> jetty;
	private int port;

	@Before
	public void setUp() throws Exception {
		MMAssistantApplication app = (MMAssistantApplication) RuntimeEnvironment.getApplication();
		backend = StandInCatalogue.load(app);

		IJettyServer server = new IJettyServer(app);
		server.setupJetty();
		server.install(app.getAssets().open("mm.war"), "mm");
		server.start();
		Intent start = shadowOf(app).getNextStartedService();
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		start.putExtra(IJettyServer.__PORT, String.valueOf(port));
		jetty = Robolectric.buildService(IJettyService.class, start).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 20000;
		while (!started(app) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("Jetty started", started(app));
	}

	private static boolean started(MMAssistantApplication app) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (IJettyServer.__START_SUCCESS.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@After
	public void tearDown() {
		if (jetty != null) {
			jetty.destroy();
		}
		backend.stop();
	}

	private HttpURLConnection get(String path) throws Exception {
		return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/mm/" + path).openConnection();
	}

	private byte[] read(HttpURLConnection connection) throws Exception {
		InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
			out.write(buffer, 0, len);
		}
		in.close();
		assertEquals(out.toString("UTF-8"), 200, connection.getResponseCode());
		return out.toByteArray();
	}

	private String page(String path) throws Exception {
		return new String(read(get(path)), "UTF-8");
	}

	private static void writeFile(String path, String content) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void eachPageShowsTheCataloguesDownloadedApps() throws Exception {
		// 省市专区: bundle 装机必备 holds 清理大师, 飞信, 视频播放器 (天气 of 本地生活 is not downloaded)
		String pc = page("pc");
		assertTrue(pc.contains("装机必备"));
		assertTrue(pc.contains("清理大师") && pc.contains("飞信") && pc.contains("视频播放器"));
		assertFalse(pc.contains("天气") || pc.contains("斗地主"));
		assertTrue(pc.contains("download?file=300001001&amp;&amp;version=2.1.0&amp;&amp;appName=" + URLEncoder.encode("清理大师", "UTF-8") + ".apk"));
		// 精品推荐: 热门应用 and 热门游戏 (斗地主)
		String hot = page("hot");
		assertTrue(hot.contains("热门应用") && hot.contains("飞信") && hot.contains("热门游戏") && hot.contains("斗地主"));
		assertFalse(hot.contains("装机必备"));
		String category = page("category");
		assertTrue(category.contains("系统工具") && category.contains("影音播放") && category.contains("棋牌天地"));
		assertFalse(category.contains("休闲益智"));
		String sub = page("subcategory?levelOne=2&levelTwo=" + URLEncoder.encode("棋牌天地", "UTF-8"));
		assertTrue(sub.contains("斗地主"));
		assertFalse(sub.contains("清理大师"));
		// any other address goes to /mm, whose root opens the first page; the pages' static files are served
		HttpURLConnection root = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/nothing").openConnection();
		assertTrue(new String(read(root), "UTF-8").contains("装机必备"));
		assertEquals(200, get("css/base.css").getResponseCode());
		assertEquals(200, get("images/150x64x2.png").getResponseCode());
	}

	@Test
	public void apkAndPickerFilesDownload() throws Exception {
		// the phone's own folders: StandInCatalogue downloaded 300002011_3.3.apk into StoragePaths.apkDir
		writeFile(StoragePaths.pickerDir + "/M_ZhuShou.apk", "picker");
		writeFile(StoragePaths.pickerDir + "/M_Deamon.apk", "deamon");
		writeFile(StoragePaths.appIconDir + "/fedcba9876543210", "icon");
		HttpURLConnection apk = get("download?file=300002011&version=3.3&appName=" + URLEncoder.encode("斗地主.apk", "UTF-8"));
		assertEquals("apk 300002011", new String(read(apk), "UTF-8"));
		assertEquals("application/vnd.android.package-archive", apk.getContentType());
		assertEquals("deamon", new String(read(get("download?file=M_Deamon.apk")), "UTF-8"));
		assertEquals("picker", new String(read(get("download?file=M_ZhuShou.apk")), "UTF-8"));
		assertEquals("icon", new String(read(get("icon/fedcba9876543210")), "UTF-8"));
		// a resumed download asks for the rest of the file
		HttpURLConnection rest = get("download?file=M_Deamon.apk");
		rest.setRequestProperty("Range", "bytes=2-");
		assertEquals(206, rest.getResponseCode());
		assertEquals("amon", new Scanner(rest.getInputStream(), "UTF-8").next());
	}

	@Test
	public void unknownOrOutsideFileIsRefused() throws Exception {
		writeFile(StoragePaths.appRootDir + "/secret.txt", "secret");
		assertEquals(404, get("download?file=300009999&version=1.0").getResponseCode());
		assertEquals(404, get("download?file=" + URLEncoder.encode("../secret.txt", "UTF-8")).getResponseCode());
		assertEquals(404, get("download").getResponseCode());
		assertEquals(404, get("icon/0123456789abcdef").getResponseCode());
	}
}
