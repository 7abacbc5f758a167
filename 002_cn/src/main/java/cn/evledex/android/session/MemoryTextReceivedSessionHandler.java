/*
 * Variant of the file receive handler that keeps each incoming file in a memory buffer instead of
 * on disk. When a file completes, it reports the content, decoded with SessionConfig's charset, as
 * the text of the FILE_RECEIVED info.
 */
package cn.evledex.android.session;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.sf.fentalor.Session;

public class MemoryTextReceivedSessionHandler extends FileReceivedSessionHandler {

    private ByteArrayOutputStream byteArrayOutputStream;

    public MemoryTextReceivedSessionHandler() {
        // The empty directory only feeds the reported path; no file is opened.
        super("");
    }


    @Override
    protected OutputStream createOutputStream(String filePath) throws Exception {
        // A new buffer is made at each parsed header, so the content of one file never mixes with
        // the next.
        byteArrayOutputStream = new ByteArrayOutputStream();
        return byteArrayOutputStream;
    }


    @Override
    protected TransferInfo createReceivedTransInfo(Session session, String filePath) {
        String content;
        try {
            // Reads the buffer of the file that just completed; this runs after the base class has
            // written all of its bytes.
            content = new String(byteArrayOutputStream.toByteArray(), SessionConfig.getCharset());
        } catch (UnsupportedEncodingException e) {
            content = new String(byteArrayOutputStream.toByteArray());
            e.printStackTrace();
        }
        return new TransferInfo(this, session, content, filePath);
    }
}
