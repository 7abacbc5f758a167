/*
 * TCP client that connects to a file server and queues outgoing file transfers. The constructor
 * sets up a byte-array-encoded session and picks a receive handler based on the temp directory.
 * start connects and launches the TransferThread that transferFile feeds with FileTransferTask
 * objects. close shuts the session and aborts that thread. start must succeed before transferFile,
 * which otherwise throws.
 */
package cn.evledex.android.session;

import java.io.InputStream;
import java.net.InetSocketAddress;

import net.sf.fentalor.Session;
import net.sf.fentalor.SessionHandler;
import net.sf.fentalor.SessionType;
import net.sf.fentalor.decoder.ByteArrayDecoder;
import net.sf.fentalor.encoder.ByteArrayEncoder;
import net.sf.fentalor.session.SessionFactory;

/** 文件上传客户端类 */
public class FileTransferClient {
    public static final String TAG = "FileTransferClient";
    private Session mSession;
    private TransferThread mTransferThread;
    private SessionHandler mFileReceivedSessionHandler;

    public FileTransferClient(String ip, int port, String tempDir) {
        this(new InetSocketAddress(ip, port), tempDir);
    }

    public FileTransferClient(InetSocketAddress remoteAddress, String tempDir) {
        mSession = SessionFactory.createSession(SessionType.TCP);
        mSession.setPacketEncoder(new ByteArrayEncoder());
        mSession.setPacketDecoder(new ByteArrayDecoder());
        mSession.setRemoteAddress(remoteAddress);

        // A null or empty directory keeps received data in memory as text; any other value writes
        // received files under that directory.
        if (tempDir == null || tempDir.equals("")) {
            mFileReceivedSessionHandler = new MemoryTextReceivedSessionHandler();
        } else {
            mFileReceivedSessionHandler = new FileReceivedSessionHandler(tempDir);
        }
        mSession.setSessionHandler(mFileReceivedSessionHandler);
    }

    /**
     * Replaces both the stored reference and the live session's handler, so setTempDir afterwards
     * applies to the new handler.
     */
    public void changeSessionHandler(SessionHandler sessionHandler) {
        this.mFileReceivedSessionHandler = sessionHandler;
        mSession.setSessionHandler(mFileReceivedSessionHandler);
    }

    /**
     * The field is cleared after abort so that a later start creates a fresh thread.
     */
    public void close() {
        mSession.close();
        if (mTransferThread != null) {
            mTransferThread.abort();
            mTransferThread = null;
        }
    }

    /**
     * 是否已经连接上服务器
     *
     */
    public boolean isStarted() {
        return mSession.isStarted();
    }

    /**
     * Works only while the current handler is a FileReceivedSessionHandler; in memory mode, or
     * after changeSessionHandler with another type, the cast throws ClassCastException.
     */
    public void setTempDir(String newTempDir) {
        ((FileReceivedSessionHandler) mFileReceivedSessionHandler).setTempDir(newTempDir);
    }

    /**
     * 连接上服务器
     *
     * @throws Exception
     */
    public void start() throws Exception {
        // Calling start again while connected does nothing, so no second transfer thread is
        // created.
        if (!mSession.isStarted()) {
            if (mSession.start().isSucceeded()) {
                mTransferThread = new TransferThread();
                mTransferThread.start();
            } else {
                throw new Exception("连接服务器失败");
            }
        }
    }

    /**
     * 从输入流中发送文件到服务器
     *
     * @param stream    输入流
     * @param fileName  文件名
     * @param filesize  文件大小
     * @return
     * @throws Exception
     */
    public FileTransferTask transferFile(InputStream stream, String fileName, long filesize) throws Exception {
        if (!mSession.isStarted()) {
            throw new Exception("连接已关闭");
        }

        // The task is queued on the thread created by start rather than sent here, and the same
        // task object is returned.
        final FileTransferTask task = new FileTransferTask(mSession, stream, fileName, filesize);
        mTransferThread.addTransferTask(task);
        return task;
    }

    /**
     * 发送文件到服务器
     *
     * @param filePath 本地文件路径
     * @return
     * @throws Exception
     */
    public FileTransferTask transferFile(String filePath) throws Exception {
        if (!mSession.isStarted()) {
            throw new Exception("连接已关闭");
        }

        final FileTransferTask task = new FileTransferTask(mSession, filePath);
        mTransferThread.addTransferTask(task);
        return task;
    }
}
