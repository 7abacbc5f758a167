/*
 * Callback that is handed a received Message as its only argument.
 */
package cn.evledex.android.message;

/**
 * 用于接收Message的回调接口
 *
 */
public interface MessageCallback {
	void onReceivedMessage(Message msg);
}
