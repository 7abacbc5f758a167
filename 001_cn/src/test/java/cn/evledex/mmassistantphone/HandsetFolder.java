package cn.evledex.mmassistantphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

import com.shell.adb.AdbMonitor;

/**
 * The customer's handset on USB for tests: the stand-in folder that stubs' com.shell.adb reads
 * (plugged in through the setting "com.shell.adb.handset"), and apks for it made by aapt.
 */
public final class HandsetFolder {
	public final File dir;
	private final File unplugged;

	/** Plugs in a handset that is "online", or "offline" until the customer allows this host. */
	public HandsetFolder(File parent, String state) throws IOException {
		// A main screen left by an earlier test stops hearing of handsets.
		AdbMonitor.getInstance().init(null, null, null);
		dir = new File(parent, "HS0001");
		unplugged = new File(parent, "unplugged");
		dir.mkdirs();
		setState(state);
		System.setProperty("com.shell.adb.handset", dir.getPath());
	}

	public void setState(String state) throws IOException {
		FileWriter w = new FileWriter(new File(dir, "device.properties"));
		w.write("ro.product.brand=Acme\nro.product.model=A1\nro.build.version.release=4.4\n"
				+ "ro.build.version.sdk=19\nimei=861234567890123\nstate=" + state + "\n");
		w.close();
	}

	public void pullOut() {
		assertTrue(dir.renameTo(unplugged));
	}

	public void plugIn() {
		assertTrue(unplugged.renameTo(dir));
	}

	public boolean has(String pkg) {
		return new File(dir, "data/app/" + pkg + ".apk").isFile();
	}

	/** An apk of the package declaring the given "activity:name" and "service:name" components. */
	public static File apk(File file, String pkg, int versionCode, String... components) throws Exception {
		File manifest = new File(file.getPath() + ".d", "AndroidManifest.xml");
		manifest.getParentFile().mkdirs();
		StringBuilder app = new StringBuilder();
		for (String c : components) {
			String[] kv = c.split(":");
			app.append("<").append(kv[0]).append(" android:name=\"").append(kv[1]).append("\"/>");
		}
		FileWriter w = new FileWriter(manifest);
		w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\" android:versionCode=\"" + versionCode + "\"><application>" + app + "</application></manifest>");
		w.close();
		file.getParentFile().mkdirs();
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", file.getPath()).inheritIO().start();
		assertTrue(p.waitFor() == 0);
		return file;
	}

	/** Runs the main looper until the condition holds, for 15 s at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
