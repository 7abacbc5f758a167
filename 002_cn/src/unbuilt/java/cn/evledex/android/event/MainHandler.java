/*
 * Runs Notifier callbacks on this handler's looper thread. sendMessage wraps a Notifier in a
 * Message, and handleMessage casts obj back and calls onNotified.
 */
package cn.evledex.android.event;

import android.os.Handler;
import android.os.Message;

/**
 * 将一些操作放到主线程中处理
 */
public class MainHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		// Every message sent here must carry a Notifier in obj, or the cast fails.
		Notifier notifier = (Notifier) msg.obj;
		notifier.onNotified();
	}

	public void sendMessage(Notifier notifier) {
		Message msg = Message.obtain();
		msg.obj = notifier;
		sendMessage(msg);
	}

}
