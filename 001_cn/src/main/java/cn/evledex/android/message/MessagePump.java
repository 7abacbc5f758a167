package cn.evledex.android.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.evledex.android.MMApplication;
import cn.evledex.android.event.MainHandler;
import cn.evledex.android.event.Notifier;

/**
 * 消息引擎：任意线程广播的消息，在主线程上交给为该类型注册的回调
 *
 */
public class MessagePump {
	/**
	 * Keyed by the MessageType object itself, so enum constants of different types never share
	 * a list even when their ordinals are equal.
	 */
	private final Map<MessageType, List<MessageCallback>> mCallbacks = new HashMap<MessageType, List<MessageCallback>>();
	private final MainHandler mHandler;
	
	public MessagePump() {
		mHandler = MMApplication.getInstance().getMainHandler();
	}
	
	public void register(MessageType what, MessageCallback func) {
		synchronized (mCallbacks) {
			List<MessageCallback> list = mCallbacks.get(what);
			if (list == null) {
				list = new ArrayList<MessageCallback>();
				mCallbacks.put(what, list);
			}
			if (!list.contains(func)) {
				list.add(func);
			}
		}
	}
	
	/**
	 * Removes the callback from every type it was registered for.
	 */
	public void unregister(MessageCallback func) {
		synchronized (mCallbacks) {
			for (List<MessageCallback> list : mCallbacks.values()) {
				list.remove(func);
			}
		}
	}
	
	public void broadcastMessage(final MessageType what, final Object data) {
		if (what == MessageType.DESTROY_MESSAGE_PUMP) {
			synchronized (mCallbacks) {
				mCallbacks.clear();
			}
			return;
		}
		mHandler.sendMessage(new Notifier() {
			
			@Override
			public void onNotified() {
				// The callbacks are looked up on delivery, so one unregistered in the meantime
				// is not called.
				List<MessageCallback> callbacks;
				synchronized (mCallbacks) {
					List<MessageCallback> list = mCallbacks.get(what);
					if (list == null) {
						return;
					}
					callbacks = new ArrayList<MessageCallback>(list);
				}
				Message msg = new Message(what, data);
				for (MessageCallback callback : callbacks) {
					callback.onReceivedMessage(msg);
				}
			}
		});
	}
}
