package com.talrilio.common.util.customException;

import android.util.Log;

/**
 * Receives the exceptions that no thread catches: logs each, then hands it to the handler that
 * was in place before (which ends the process).
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CustomExceptionHandler";
	private static CustomExceptionHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized CustomExceptionHandler getInstance() {
		if (instance == null) {
			instance = new CustomExceptionHandler();
		}
		return instance;
	}

	public void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
