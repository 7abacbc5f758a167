package com.talrilio.util.log;

/**
 * Logging of the shared code and the picker, under the short names: the same lines as Logger's.
 */
public class DebugLog {

	public static void d(String tag, String msg) {
		Logger.debug(tag, msg);
	}

	public static void d(String tag, String msg, boolean saveToLog) {
		Logger.debug(tag, msg, saveToLog);
	}

	public static void i(String tag, String msg) {
		Logger.info(tag, msg);
	}

	public static void i(String tag, String msg, boolean saveToLog) {
		Logger.info(tag, msg, saveToLog);
	}

	public static void e(String tag, String msg) {
		Logger.error(tag, msg);
	}

	public static void e(String tag, String msg, boolean saveToLog) {
		Logger.error(tag, msg, saveToLog);
	}
}
