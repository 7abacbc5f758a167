// Stand-in for the adb client library of the phone (com.shell.adb), not served anywhere: watches the
// USB port for the stand-in handset (Handset) and tells its listener when one is plugged in, changes
// state or is pulled out. init also places the adb client at /data/local/tmp/adb, where the phone's
// services run it: a bash script that hands its arguments to the adb port of NetworkRedirector in
// the process that runs it.
package com.shell.adb;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

public class AdbMonitor {
	static final String CLIENT = "/data/local/tmp/adb";

	private static AdbMonitor instance;

	private DeviceStateListener listener;
	private Handler handler;
	private volatile Thread watcher;
	private DeviceInfo2 last;

	public static synchronized AdbMonitor getInstance() {
		if (instance == null) {
			instance = new AdbMonitor();
		}
		return instance;
	}

	/** Events go to the listener on the handler's thread, or on the watch thread when it is null. */
	public void init(Context context, DeviceStateListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
		File client = new File(CLIENT);
		String script = "#!/bin/bash\n# adb client of com.shell.adb (stand-in)\nport=$(cat " + CLIENT
				+ ".$PPID) || exit 1\nexec 3<>/dev/tcp/127.0.0.1/$port || exit 1\nprintf '%s\\n' $# \"$@\" >&3\ncat <&3\n";
		try {
			if (client.isFile() && script.equals(new String(Files.readAllBytes(client.toPath()), "UTF-8"))) {
				return;
			}
			client.getParentFile().mkdirs();
			FileWriter w = new FileWriter(client);
			w.write(script);
			w.close();
			client.setExecutable(true, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The handset now on USB, or null. */
	public DeviceInfo2 getCurrentState() {
		Handset handset = Handset.find();
		return handset == null ? null : handset.info();
	}

	public synchronized void resume() {
		if (watcher != null) {
			return;
		}
		watcher = new Thread("AdbMonitor") {
			public void run() {
				while (watcher == this) {
					poll();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
	}

	public synchronized void pause() {
		if (watcher != null) {
			watcher.interrupt();
			watcher = null;
		}
	}

	private void poll() {
		DeviceInfo2 now = getCurrentState();
		DeviceInfo2 old = last;
		last = now;
		if (old != null && (now == null || !old.getSerialNumber().equals(now.getSerialNumber()))) {
			tell(old, false);
		}
		if (now != null && (old == null || !old.getSerialNumber().equals(now.getSerialNumber())
				|| old.getState() != now.getState())) {
			tell(now, true);
		}
	}

	private void tell(final DeviceInfo2 device, final boolean added) {
		final DeviceStateListener l = listener;
		if (l == null) {
			return;
		}
		Runnable r = new Runnable() {
			public void run() {
				if (added) {
					l.onDeviceAdded(device);
				} else {
					l.onDeviceRemoved(device);
				}
			}
		};
		if (handler != null) {
			handler.post(r);
		} else {
			r.run();
		}
	}
}
