// Stand-in for the i-jetty library's AndroidLog: sends Jetty's log to android.util.Log.
package org.mortbay.ijetty.log;

import android.util.Log;

import org.eclipse.jetty.util.log.Logger;

public class AndroidLog implements Logger {
	private final String name;
	private boolean debug;

	public AndroidLog() {
		this("Jetty");
	}

	public AndroidLog(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void warn(String msg, Object... args) {
		Log.w(name, format(msg, args));
	}

	public void warn(Throwable thrown) {
		Log.w(name, thrown);
	}

	public void warn(String msg, Throwable thrown) {
		Log.w(name, msg, thrown);
	}

	public void info(String msg, Object... args) {
		Log.i(name, format(msg, args));
	}

	public void info(Throwable thrown) {
		Log.i(name, "", thrown);
	}

	public void info(String msg, Throwable thrown) {
		Log.i(name, msg, thrown);
	}

	public boolean isDebugEnabled() {
		return debug;
	}

	public void setDebugEnabled(boolean enabled) {
		debug = enabled;
	}

	public void debug(String msg, Object... args) {
		if (debug)
			Log.d(name, format(msg, args));
	}

	public void debug(String msg, long value) {
		if (debug)
			Log.d(name, format(msg, value));
	}

	public void debug(Throwable thrown) {
		if (debug)
			Log.d(name, "", thrown);
	}

	public void debug(String msg, Throwable thrown) {
		if (debug)
			Log.d(name, msg, thrown);
	}

	public Logger getLogger(String name) {
		return new AndroidLog(name);
	}

	public void ignore(Throwable ignored) {
	}

	/** Jetty's messages use "{}" for each argument. */
	private static String format(String msg, Object... args) {
		String text = String.valueOf(msg);
		for (Object arg : args) {
			int at = text.indexOf("{}");
			text = at < 0 ? text + " " + arg : text.substring(0, at) + arg + text.substring(at + 2);
		}
		return text;
	}
}
