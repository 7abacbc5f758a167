package cn.evledex.mmassistantpicker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import cn.evledex.mmassistantpicker.ui.view.ConnectDialog;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared steps of the picker's tests. */
public class PickerTestSupport {

	/** An app of one of the phone's bundles, as the phone sends it. */
	public static BundleAppInfo bundleApp(String caid, String bundle) {
		BundleAppInfo app = catalogueApp(new BundleAppInfo(), caid, "应用" + caid);
		app.bundleName = bundle;
		return app;
	}

	/** An app of the phone's catalogue, of sub-category type under the category oneLevel. */
	public static TypeAppInfo typeApp(String caid, String name, String oneLevel, String type) {
		TypeAppInfo app = catalogueApp(new TypeAppInfo(), caid, name);
		app.oneLevel = oneLevel;
		app.type = type;
		return app;
	}

	private static <T extends AppInfo> T catalogueApp(T app, String caid, String name) {
		app.appName = name;
		app.packageName = "com.example.app" + caid;
		app.caid = caid;
		app.versionName = "1.0";
		app.iconUrl = "http://img.example/" + caid + ".png";
		return app;
	}

	/** Runs the main looper until the condition holds (background work runs on real threads). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** Hands the intents started so far to these services, as Android would; others are dropped. */
	public static void deliverStartedServices(Service... services) throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = null;
			if (intent.getComponent() != null) {
				name = intent.getComponent().getClassName();
			} else if (RuntimeEnvironment.getApplication().getPackageName().equals(intent.getPackage())) {
				name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
			}
			for (Service service : services) {
				if (service.getClass().getName().equals(name)) {
					service.onStartCommand(intent, 0, 1);
				}
			}
		}
	}

	/**
	 * Mounts the shadowed SD card with free space. The app's folder constants are read once per
	 * JVM, so both are read here together, on the mounted card.
	 */
	public static void sdCardWithSpace() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		if (!cn.evledex.mmassistantpicker.constant.Constants.APK_PATH.equals(cn.evledex.base.download.constant.Constants.APK_PATH)) {
			throw new IllegalStateException("the picker and its downloader use other folders");
		}
	}

	/** The connect dialog of the main screen, if one was made. */
	public static ConnectDialog connectDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ConnectDialog) {
				return (ConnectDialog) dialog;
			}
		}
		return null;
	}

	public static boolean dialogShows(int panel) {
		ConnectDialog dialog = connectDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(panel).getVisibility() == View.VISIBLE;
	}

	public static void clickDialogButton(int button) {
		connectDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Object call(Object target, String method, Object... args) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/**
	 * The phone's web server as the picker reaches it: /mm/download?file=&lt;caid&gt;&amp;version=&lt;v&gt;
	 * answers the file &lt;caid&gt;_&lt;v&gt;.apk of the folder (the phone's naming), file=M_Deamon.apk that
	 * file; anything else is 404.
	 */
	public static HttpServer phoneWebServer(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mm/download", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = new HashMap<String, String>();
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
				}
				String version = params.get("version");
				File file = new File(folder, version == null ? params.get("file") : params.get("file") + "_" + version + ".apk");
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.sendResponseHeaders(200, file.length());
				OutputStream out = exchange.getResponseBody();
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
