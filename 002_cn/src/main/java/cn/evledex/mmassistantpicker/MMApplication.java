/*
 * Extends the shared application class so that a process-wide uncaught exception handler is
 * installed at startup. It also holds two app-wide values: whether a connection is up and the
 * assist ID. AppListAdapter reads the connection flag before it allows a download.
 */
package cn.evledex.mmassistantpicker;

import com.talrilio.common.util.customException.CustomExceptionHandler;
import com.talrilio.util.log.DebugLog;

public class MMApplication extends cn.evledex.android.MMApplication {
	public static final String TAG = "MMApplication";

	private boolean isConnected = false;
	private String assistId = "00000";

	@Override
	public void onCreate() {
		super.onCreate();
		CustomExceptionHandler customExceptionHandler = CustomExceptionHandler.getInstance();
		customExceptionHandler.init();
		// The handler is set after super.onCreate and init, so any uncaught crash from that point
		// on reaches it.
		Thread.setDefaultUncaughtExceptionHandler(customExceptionHandler);
	}

	public String getAssistId() {
		return assistId;
	}

	public void setAssistId(String assistId) {
		this.assistId = assistId;
	}

	public boolean isConnected() {
		return this.isConnected;
	}

	public void setConnected(boolean flag) {
		this.isConnected = flag;
		DebugLog.d(TAG, "isConnected=" + flag);
	}

}
