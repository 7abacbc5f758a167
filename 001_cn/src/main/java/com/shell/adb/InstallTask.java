// One push of the phone (the project's own code, not the adb library's): installs one app's apk
// (AppInfo.getPath()) on the stand-in handset now on USB, as "adb install -r" does.
package com.shell.adb;

import android.content.Context;

import java.io.File;

import cn.evledex.mmcommon.model.AppInfo;

public class InstallTask {
	final AppInfo app;
	final InstallCallback callback;

	public InstallTask(Context context, AppInfo app, InstallCallback callback) {
		this.app = app;
		this.callback = callback;
	}

	/** True when the handset is online and took the apk. */
	boolean install() {
		Handset handset = Handset.find();
		try {
			return handset != null && handset.isOnline() && app.getPath() != null
					&& handset.install(new File(app.getPath())).startsWith("Success");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
