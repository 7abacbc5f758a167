/*
 * Manages one client connection to a file transfer service on the loopback address. connect builds
 * a fresh client wired to a session handler that passes received bytes to the callback, then tries
 * a limited number of times to start it. disconnect closes the client and clears the field, so the
 * next connect starts over.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.content.Context;
import android.util.Log;

import cn.evledex.android.message.ByteMessageCallbak;
import cn.evledex.android.session.ByteReceivedSessionHandler;
import cn.evledex.android.session.FileTransferClient;

import com.talrilio.util.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import net.sf.fentalor.SessionHandler;

public class FileTransferConnector {

	static final String TAG = FileTransferConnector.class.getName();
	FileTransferClient client;
	Context context;
	/**
	 * Created once and attached to every new client, so the callback survives reconnects.
	 */
	SessionHandler sessionHandler;
	ByteMessageCallbak callback;
	final int maxRetries = 3;
	AtomicInteger attemptCounter;

	public FileTransferConnector(Context context, ByteMessageCallbak callback) {
		this.context = context;
		this.callback = callback;
		sessionHandler = new ByteReceivedSessionHandler(this.callback);
		attemptCounter = new AtomicInteger(0);
	}

	/**
	 * Any exception from start counts as a failed attempt and is only logged.
	 */
	private boolean startClient() {
		boolean ret = true;
		try {
			client.start();
		} catch (Exception e) {
			ret = false;
			Log.e(TAG,  "trySetupConnection" + e + e.getMessage());
		}
		return ret;
	}

	/**
	 * Connects to the local file transfer service, retrying a limited number of times.
	 * 
	 * @return whether the client is connected
	 */
	public boolean connect() {
		boolean isConnected = true;
		// Returns true at once, without building a new client, when the current one is already
		// started.
		if (!isConnected()) {
			client = new FileTransferClient("127.0.0.1", 11126, null);
			client.changeSessionHandler(sessionHandler);

			isConnected = false;
			attemptCounter.set(0);
			// Up to three start attempts block the calling thread, each after a one-second sleep.
			// A success on attempt one or two is logged on the next pass. A success on the third
			// ends the loop through the counter and still returns true.
			while (attemptCounter.getAndIncrement() < maxRetries) {
				try {
					if (isConnected) {
						Logger.debug(TAG, "建立socket连接成功，take@" + attemptCounter.get(), true);
						break;
					} else {
						Thread.sleep(1000);
						Logger.debug(TAG, "尝试socket连接： take@" + attemptCounter.get(), true);
						isConnected = startClient();
					}
				} catch (InterruptedException e) {
					// On interrupt the client is closed and the interrupt flag restored; the
					// method then returns false.
					disconnect();
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return isConnected;
	}

	public boolean isConnected() {
		return client != null && client.isStarted();
	}

	public void disconnect() {
		if (client != null) {
			client.close();
			client = null;
		}
	}

	/**
	 * Null before the first connect and after disconnect.
	 */
	public FileTransferClient getClient() {
		return client;
	}

}
