package com.talrilio.util.log;

import android.util.Log;

/**
 * Logging of the shared code and the picker. The flag saves the line to the log; the
 * two-argument forms always write it.
 */
public class DebugLog {

	public static void d(String tag, String msg) {
		d(tag, msg, true);
	}

	public static void d(String tag, String msg, boolean saveToLog) {
		if (saveToLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		i(tag, msg, true);
	}

	public static void i(String tag, String msg, boolean saveToLog) {
		if (saveToLog) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		e(tag, msg, true);
	}

	public static void e(String tag, String msg, boolean saveToLog) {
		if (saveToLog) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
