package cn.evledex.mmassistantphone.adapter;

import cn.evledex.android.message.ByteMessageCallbak;
import cn.evledex.mmcommon.request.PacketCodec;
import com.talrilio.util.log.Logger;

import java.io.UnsupportedEncodingException;

import net.sf.fentalor.Session;

/**
 * Reply handler for the transfer sent after an install from the install list. Sequence 1 closes
 * the session; the UTF-8 body of sequence 0 is logged.
 */
class InstallRefreshListener implements ByteMessageCallbak {
	final InstallListAdapter adapter;

	InstallRefreshListener(InstallListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onReceivedMessage(Session session, byte[] buffer) {
		PacketCodec codec = new PacketCodec();
		if (codec.decodeAndVerify(buffer)) {
			if (codec.getSeq() == 1) {
				session.close();
			}
			if (codec.getSeq() == 0) {
				try {
					Logger.info(InstallListAdapter.TAG, "接收的头信息="
							+ new String(codec.getBody(), "UTF-8"), true);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
