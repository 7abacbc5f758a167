/*
 * Callback receiving raw bytes together with the session they arrived on.
 */
package cn.evledex.android.message;

import net.sf.fentalor.Session;

/**
 * 字节消息回调接口
 *
 */
public interface ByteMessageCallbak {
	void onReceivedMessage(Session session ,byte[] t);
}
