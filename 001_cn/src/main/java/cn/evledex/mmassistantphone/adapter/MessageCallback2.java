/*
 * Decodes each byte packet received on a session and ignores any that fail verification. Sequence
 * 1 closes the session, and sequence 0 has its body logged as UTF-8 text.
 */
package cn.evledex.mmassistantphone.adapter;

import cn.evledex.android.message.ByteMessageCallbak;
import cn.evledex.mmcommon.request.PacketCodec;
import com.talrilio.util.log.Logger;

import java.io.UnsupportedEncodingException;

import net.sf.fentalor.Session;

class MessageCallback2 implements ByteMessageCallbak {
	final AppListAdapter2 adapter;

	MessageCallback2(AppListAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onReceivedMessage(Session arg0, byte[] buffer) {
		PacketCodec codec = new PacketCodec();
		boolean isValid = codec.decodeAndVerify(buffer);
		if (isValid) {
			if (codec.getSeq() == 1) {
				arg0.close();
			}

			if (codec.getSeq() == 0) {
				StringBuffer sb = new StringBuffer();
				try {
					sb.append(new String(codec.getBody(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					// Logging sits in finally, so the line is still written, with empty text, if
					// the body cannot be decoded.
					Logger.info("CategoryAppAdapter", "接收的头信息="
							+ sb.toString(), true);

				}
			}
		}
	}
}
