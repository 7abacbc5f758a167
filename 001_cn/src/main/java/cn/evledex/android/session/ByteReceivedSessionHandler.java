/*
 * Session handler that either forwards received byte arrays straight to a callback or decodes a
 * collected in-memory buffer to text. createOutputStream creates a fresh ByteArrayOutputStream,
 * and createReceivedTransInfo later decodes that same buffer, so createOutputStream must run
 * first.
 */
package cn.evledex.android.session;

import cn.evledex.android.message.ByteMessageCallbak;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.sf.fentalor.Session;
import net.sf.fentalor.SessionHandlerAdapter;

/** 字节接收会话处理类 */
public class ByteReceivedSessionHandler extends SessionHandlerAdapter {
	public static final String TAG = "ByteReceivedSessionHandler";
	private ByteMessageCallbak mByteMessageCallbak;
	private ByteArrayOutputStream byteArrayOutputStream;
	
	public ByteReceivedSessionHandler(ByteMessageCallbak byteMessageCallbak) {
		this.mByteMessageCallbak = byteMessageCallbak;
	}
	
	protected OutputStream createOutputStream(String fileName) {
		byteArrayOutputStream =  new ByteArrayOutputStream();
		return byteArrayOutputStream;
	}

	protected TransferInfo createReceivedTransInfo(Session session, String fileName) {
		String text;
		try {
			// Decodes with the configured session charset; if that charset name is unsupported, it
			// falls back to the platform default charset.
			text = new String(byteArrayOutputStream.toByteArray(),SessionConfig.getCharset());
		} catch (UnsupportedEncodingException e) {
			text = new String(byteArrayOutputStream.toByteArray());
			e.printStackTrace();
		}
		TransferInfo transferInfo = new TransferInfo(this, session, text, fileName);
		return transferInfo;
	}

	@Override
	public void objectReceived(Session session, Object obj) throws Exception {
		super.objectReceived(session, obj);
		// The object must be a byte array, as a byte-array decoder produces; anything else throws
		// ClassCastException. Without a callback the bytes are ignored.
		final byte[] bytes = (byte[]) obj;
		if(mByteMessageCallbak != null){
			mByteMessageCallbak.onReceivedMessage(session, bytes);
			return;
		}
	}
}
