/*
 * Application that keeps one process-wide instance owning a main-thread MainHandler and a
 * MessagePump. Its static helpers forward broadcast, register and unregister calls to that pump so
 * that any component can exchange typed messages.
 */
package cn.evledex.android;

import android.app.Application;

import cn.evledex.android.event.MainHandler;
import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.message.MessagePump;
import cn.evledex.android.message.MessageType;

/**
 * MMApplication : 主Application
 */
public class MMApplication extends Application {

	public static final String TAG = "MMApplication";

	private static MMApplication mApp;
	private MessagePump mMessagePump;

	private MainHandler mHandler;

	@Override
	public void onCreate() {
		// Setup runs only while no instance has been stored.
		if (mApp == null) {

			super.onCreate();

			mApp = this;

			// 初始化主线程handler
			mHandler = new MainHandler();

			// 创建消息泵
			mMessagePump = new MessagePump();

		}
	}

	public static MMApplication getInstance() {
		return mApp;
	}

	/**
	 * These static helpers dereference mApp, so they work only after onCreate has run.
	 */
	public static void broadcastMessage(MessageType messageType, Object data) {
		mApp.mMessagePump.broadcastMessage(messageType, data);
	}

	public static void registerMessage(MessageType messageType,
			MessageCallback messageCallback) {
		mApp.mMessagePump.register(messageType, messageCallback);
	}

	public static void unregisterMessage(MessageCallback messageCallback) {
		mApp.mMessagePump.unregister(messageCallback);
	}

	public MainHandler getMainHandler() {
		return mHandler;
	}
}
