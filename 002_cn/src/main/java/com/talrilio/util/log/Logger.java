package com.talrilio.util.log;

import android.util.Log;

/**
 * Logging of the phone app. The flag saves the line to the log; the two-argument forms
 * always write it.
 */
public class Logger {

	public static void log(String tag, String msg) {
		log(tag, msg, true);
	}

	public static void log(String tag, String msg, boolean saveToLog) {
		if (saveToLog) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		debug(tag, msg, true);
	}

	public static void debug(String tag, String msg, boolean saveToLog) {
		if (saveToLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		info(tag, msg, true);
	}

	public static void info(String tag, String msg, boolean saveToLog) {
		if (saveToLog) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		error(tag, msg, true);
	}

	public static void error(String tag, String msg, boolean saveToLog) {
		if (saveToLog) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void trace(String tag, String msg) {
		log(tag, msg, true);
	}

	public static void logData(String tag, String msg) {
		logData(tag, msg, true);
	}

	public static void logData(String tag, String msg, boolean saveToLog) {
		debug(tag, msg, saveToLog);
	}

	public static void logDebug(String tag, String msg, boolean saveToLog) {
		debug(tag, msg, saveToLog);
	}

	public static void logInfo(String tag, String msg, boolean saveToLog) {
		info(tag, msg, saveToLog);
	}

	public static void logError(String tag, String msg) {
		error(tag, msg, true);
	}
}
