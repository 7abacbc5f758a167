/*
 * Logs incoming byte messages from a session. A packet that passes decodeAndVerify and has
 * sequence number 0 has its body decoded as UTF-8 and written to the info log. Every other packet
 * is ignored.
 */
package cn.evledex.mmassistantphone.adapter;

import cn.evledex.android.message.ByteMessageCallbak;
import cn.evledex.mmcommon.request.PacketCodec;
import com.talrilio.util.log.Logger;

import java.io.UnsupportedEncodingException;

import net.sf.fentalor.Session;

class MessageReceiver implements ByteMessageCallbak
{
	final AppExpandableListAdapter adapter;
	
	MessageReceiver(AppExpandableListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	public void onReceivedMessage(Session session, byte[] data)
	{
		PacketCodec obj = new PacketCodec();
		boolean flag = obj.decodeAndVerify(data);
		if (flag) {
			obj.getSeq();
			int seq = obj.getSeq();
			if (seq != 0) {
				return;
			}
			StringBuffer buffer = new StringBuffer();
			byte[] bd = obj.getBody();
			try {
				buffer = buffer.append(new String(bd, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				// Placed in finally so the log line is written even when decoding fails, in which
				// case the text is empty.
				Logger.logInfo(AppExpandableListAdapter.TAG,
						(new StringBuilder("接收的头信息=")).append(buffer.toString()).toString(), true);
			}
		}
	}
}
