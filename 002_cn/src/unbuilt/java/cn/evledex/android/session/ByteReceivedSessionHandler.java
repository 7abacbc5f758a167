/*
 * Session handler that passes every raw received chunk to a ByteMessageCallbak after the adapter's
 * own objectReceived. Its createOutputStream and createReceivedTransInfo mirror the in-memory file
 * handler: they buffer into a ByteArrayOutputStream and decode with SessionConfig's charset.
 */
package cn.evledex.android.session;

import cn.evledex.android.message.ByteMessageCallbak;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.sf.fentalor.Session;
import net.sf.fentalor.SessionHandlerAdapter;

public class ByteReceivedSessionHandler extends SessionHandlerAdapter {

    public static final String TAG = "ByteReceivedSessionHandler";


    private ByteArrayOutputStream byteArrayOutputStream;
    private ByteMessageCallbak mByteMessageCallbak;

    public ByteReceivedSessionHandler(ByteMessageCallbak callbak) {
        this.mByteMessageCallbak = callbak;
    }

    protected OutputStream createOutputStream(String filePath) throws Exception {
        byteArrayOutputStream = new ByteArrayOutputStream();
        return byteArrayOutputStream;
    }


    /**
     * Requires createOutputStream to have run first; otherwise byteArrayOutputStream is null.
     */
    protected TransferInfo createReceivedTransInfo(Session session, String filePath) {
        String content;
        try {
            content = new String(byteArrayOutputStream.toByteArray(), SessionConfig.getCharset());
        } catch (UnsupportedEncodingException e) {
            content = new String(byteArrayOutputStream.toByteArray());
            e.printStackTrace();
        }
        return new TransferInfo(this, session, content, filePath);
    }

    @Override
    public void objectReceived(Session session, Object obj) throws Exception {
        // The adapter's handling runs before the callback sees the chunk.
        super.objectReceived(session, obj);
        byte[] data = (byte[]) obj;

        // With no callback, chunks go only to the adapter.
        if (mByteMessageCallbak != null) {
            mByteMessageCallbak.onReceivedMessage(session, data);
        }
    }
}
