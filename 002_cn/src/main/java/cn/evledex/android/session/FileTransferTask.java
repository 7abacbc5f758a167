/*
 * Sends one file over a session. It first sends a header (4-byte name length, name bytes in
 * SessionConfig's charset, 8-byte file length), then the content in chunks of SessionConfig's
 * buffer size. This layout matches what FileReceivedSessionHandler parses. execute normally runs
 * on a TransferThread, and cancel may be called from another thread to stop the loop between
 * chunks. FILE_TRANSFER_COMPLETED is broadcast when the loop ends without an exception;
 * FILE_TRANSFER_CANCELED is broadcast from cancel, including after an error.
 */
package cn.evledex.android.session;

import cn.evledex.android.MMApplication;
import cn.evledex.android.util.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import net.sf.fentalor.Session;

public class FileTransferTask {

    private Session session;

    private InetSocketAddress address;
    private long fileLength;
    private String fileName;
    private String filePath;

    /**
     * Checked before each chunk is read, and also by TransferThread before it starts the task.
     */
    private boolean cancel = false;

    private InputStream inputStream;
    private long delay;

    public FileTransferTask(Session session, InputStream inputStream, String fileName, long fileLength, long delay) {
        this.session = session;
        this.address = (InetSocketAddress) session.getRemoteAddress();
        this.fileName = fileName;
        this.fileLength = fileLength;
        this.delay = delay;
        this.inputStream = inputStream;
    }

    /**
     * Opening the FileInputStream here means a missing file throws in the constructor, before
     * anything is queued.
     */
    public FileTransferTask(Session session, String filePath) throws Exception {
        this.session = session;
        this.address = (InetSocketAddress) session.getRemoteAddress();
        this.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        this.filePath = filePath;

        File file = new File(filePath);
        this.fileLength = file.length();
        this.inputStream = new FileInputStream(file);
    }


    public FileTransferTask(Session session, InputStream inputStream, String fileName, long fileLength) {
        this(session, inputStream, fileName, fileLength, 0);
    }

    public void cancel() {
        cancel = true;
        closeStream();

        MMApplication.broadcastMessage(SessionMessageType.FILE_TRANSFER_CANCELED, this);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void execute() {
        // Clears any earlier flag, so only a cancel during this run stops it.
        cancel = false;
        try {
            if (delay > 0)
                Thread.sleep(delay);

            byte[] fileNameData = fileName.getBytes(SessionConfig.getCharset());


            // An empty name sends the content with no header at all.
            if (fileNameData.length > 0) {
                byte[] head = ByteUtils.int2Bytes(fileNameData.length);
                head = ByteUtils.combine(head, fileNameData);

                // The receiver uses this length to find where the file ends, so it must equal the
                // number of bytes the stream actually yields.
                head = ByteUtils.combine(head, ByteUtils.long2Bytes(fileLength));
                session.send(head);
            }

            byte[] buffer = new byte[SessionConfig.getBufferSize()];


            int len;
            while (!cancel && (len = inputStream.read(buffer)) != -1) {
                // Copies exactly len bytes, so the sent array has no stale tail and is not
                // overwritten by the next read.
                byte[] contents = new byte[len];
                System.arraycopy(buffer, 0, contents, 0, len);
                session.send(contents);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cancel();
            return;
        } finally {
            closeStream();
        }

        transferCompleted();
    }

    private void closeStream() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e1) {
            }
        }
    }

    private void transferCompleted() {
        MMApplication.broadcastMessage(SessionMessageType.FILE_TRANSFER_COMPLETED, this);
    }

    public String getFileName() {
        return fileName;
    }


    public String getFilePath() {
        return filePath;
    }

    public InetSocketAddress getAddress() {
        return address;
    }
}
