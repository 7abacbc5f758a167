package cn.evledex.android.event;

import android.os.Handler;
import android.os.Message;

/**   
 *    responsible for dispatching notify from non-main thread to main-thread.   
 */
public class MainHandler extends Handler {
	
	@Override
	public void handleMessage(Message msg) {
		Notifier notifier = (Notifier) msg.obj;
		notifier.onNotified();
	}
	
	/**
	 * Wraps the notifier in a pooled Message so that handleMessage calls it on this handler's
	 * looper thread.
	 */
	public void sendMessage(Notifier notifier) {
		Message msg = Message.obtain();
		msg.obj = notifier;
		this.sendMessage(msg);
	}
	
}
