// Stand-in for the customer's handset on USB (a device, not rebuilt): a plain folder, plugged in
// while it exists at the path of the system property "com.shell.adb.handset" and pulled out when it
// is moved away. The folder holds:
//   device.properties  its getprop values (ro.product.brand, ro.build.version.sdk, ...), "imei", and
//                      "state" (offline until the customer allows this host, else online);
//   data/app/<package>.apk  its installed packages (package name and version read by aapt);
//   running             the components that "am start" / "am startservice" have started (until an
//                      install over their app stops them).
// Its TCP ports are this machine's: an adb forward to tcp:N reaches 127.0.0.1:N.
package com.shell.adb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Handset {
	static final String SETTING = "com.shell.adb.handset";

	final File dir;
	final Properties props = new Properties();

	private Handset(File dir) throws IOException {
		this.dir = dir;
		InputStream in = new FileInputStream(new File(dir, "device.properties"));
		try {
			props.load(in);
		} finally {
			in.close();
		}
	}

	/** The handset now plugged in, or null. */
	static Handset find() {
		String path = System.getProperty(SETTING);
		if (path == null || !new File(path, "device.properties").isFile()) {
			return null;
		}
		try {
			return new Handset(new File(path));
		} catch (IOException e) {
			return null;
		}
	}

	boolean isOnline() {
		return !"offline".equals(props.getProperty("state"));
	}

	DeviceInfo2 info() {
		return new DeviceInfo2(dir.getName(), isOnline() ? DeviceState.ONLINE : DeviceState.OffLINE);
	}

	private File apkOf(String pkg) {
		return new File(dir, "data/app/" + pkg + ".apk");
	}

	/**
	 * adb install: reads the package of the apk and keeps a copy as that installed package. As with
	 * "adb install -r", an app installed over stops: its components leave "running".
	 */
	String install(File apk) throws IOException {
		if (!apk.isFile()) {
			return "Failure [INSTALL_FAILED_INVALID_URI]";
		}
		String pkg = badging(apk, "name");
		if (pkg == null) {
			return "Failure [INSTALL_PARSE_FAILED_NOT_APK]";
		}
		File target = apkOf(pkg);
		target.getParentFile().mkdirs();
		InputStream in = new FileInputStream(apk);
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		StringBuilder left = new StringBuilder();
		for (String component : running()) {
			if (!component.startsWith(pkg + "/")) {
				left.append(component).append('\n');
			}
		}
		FileWriter w = new FileWriter(new File(dir, "running"));
		w.write(left.toString());
		w.close();
		return "Success";
	}

	/** adb shell: the commands the phone sends, answered from the folder. */
	String shell(List<String> args) throws IOException {
		String cmd = args.isEmpty() ? "" : args.get(0);
		String arg1 = args.size() > 1 ? args.get(1) : "";
		String arg2 = args.size() > 2 ? args.get(2) : "";
		if ("getprop".equals(cmd)) {
			return props.getProperty(arg1, "") + "\n";
		}
		if ("dumpsys".equals(cmd) && "iphonesubinfo".equals(arg1)) {
			return "Phone Subscriber Info:\n  Device ID = " + props.getProperty("imei", "") + "\n";
		}
		if ("dumpsys".equals(cmd) && "package".equals(arg1)) {
			File apk = apkOf(arg2);
			return apk.isFile() ? "Packages:\n  Package [" + arg2 + "]:\n    versionCode="
					+ badging(apk, "versionCode") + "\n" : "";
		}
		if ("pm".equals(cmd) && "path".equals(arg1)) {
			return apkOf(arg2).isFile() ? "package:/data/app/" + arg2 + ".apk\r\n" : "";
		}
		if ("pm".equals(cmd) && "list".equals(arg1)) {
			StringBuilder sb = new StringBuilder();
			File[] apks = new File(dir, "data/app").listFiles();
			for (int i = 0; apks != null && i < apks.length; i++) {
				String name = apks[i].getName();
				sb.append("package:").append(name.substring(0, name.length() - 4)).append("\r\n");
			}
			return sb.toString();
		}
		if ("am".equals(cmd) && ("start".equals(arg1) || "startservice".equals(arg1))) {
			String component = args.get(args.indexOf("-n") + 1);
			boolean activity = "start".equals(arg1);
			if (!declares(component)) {
				return activity ? "Error: Activity class {" + fullName(component)
						+ "} does not exist.\r\n" : "Error: Not found; no service started.\r\n";
			}
			String started = (activity ? "Starting: Intent { cmp=" : "Starting service: Intent { cmp=")
					+ component + " }\r\n";
			if (activity && running().contains(component)) {
				return started + "Warning: Activity not started, its current task has been brought to the front\r\n";
			}
			FileWriter w = new FileWriter(new File(dir, "running"), true);
			w.write(component + "\n");
			w.close();
			return started;
		}
		return "/system/bin/sh: " + cmd + ": not found\r\n";
	}

	/** "pkg/.Cls" as "pkg/pkg.Cls". */
	private static String fullName(String component) {
		String pkg = component.substring(0, component.indexOf('/'));
		String cls = component.substring(component.indexOf('/') + 1);
		return pkg + "/" + (cls.startsWith(".") ? pkg + cls : cls);
	}

	private List<String> running() throws IOException {
		List<String> lines = new ArrayList<String>();
		File f = new File(dir, "running");
		if (f.isFile()) {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			for (String line; (line = r.readLine()) != null;) {
				lines.add(line);
			}
			r.close();
		}
		return lines;
	}

	/** Whether the installed package names the component in its manifest. */
	private boolean declares(String component) throws IOException {
		String full = fullName(component);
		String pkg = full.substring(0, full.indexOf('/'));
		String cls = full.substring(full.indexOf('/') + 1);
		File apk = apkOf(pkg);
		if (!apk.isFile()) {
			return false;
		}
		Matcher m = Pattern.compile("A: android:name\\([^)]*\\)=\"([^\"]*)\"").matcher(
				aapt("dump", "xmltree", apk.getPath(), "AndroidManifest.xml"));
		while (m.find()) {
			String name = m.group(1);
			if (cls.equals(name.startsWith(".") ? pkg + name : name)) {
				return true;
			}
		}
		return false;
	}

	/** A field of the first line of "aapt dump badging", or null when aapt can't read the apk. */
	private static String badging(File apk, String field) throws IOException {
		Matcher m = Pattern.compile("^package: .*?\\b" + field + "='([^']*)'", Pattern.MULTILINE)
				.matcher(aapt("dump", "badging", apk.getPath()));
		return m.find() ? m.group(1) : null;
	}

	private static String aapt(String... args) throws IOException {
		List<String> cmd = new ArrayList<String>();
		cmd.add("aapt");
		for (String a : args) {
			cmd.add(a);
		}
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		for (String line; (line = r.readLine()) != null;) {
			sb.append(line).append('\n');
		}
		r.close();
		try {
			p.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return sb.toString();
	}
}
