/*
 * Client side of the same exchange. It holds one TCP session to a server, uses the same byte-array
 * codecs, and picks a disk or in-memory receive handler from tempDir. start connects and creates
 * the TransferThread that sends queued tasks in order. transferFile must come after start, because
 * it queues on that thread. close shuts the session and aborts the thread, and
 * changeSessionHandler can replace how received data is handled.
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

public class FileTransferClient {

    public static final String TAG = "FileTransferClient";

    private Session mSession;
    private SessionHandler mFileReceivedSessionHandler;
    /**
     * Created by a successful start and set to null by close.
     */
    private TransferThread mTransferThread;

    public FileTransferClient(String ip, int port, String tempDir) {
        this(new InetSocketAddress(ip, port), tempDir);
    }

    public FileTransferClient(InetSocketAddress inetSocketAddress, String tempDir) {
        mSession = SessionFactory.createSession(SessionType.TCP);
        mSession.setPacketEncoder(new ByteArrayEncoder());
        mSession.setPacketDecoder(new ByteArrayDecoder());
        mSession.setRemoteAddress(inetSocketAddress);

        if (tempDir == null || tempDir.equals(""))
            mFileReceivedSessionHandler = new MemoryTextReceivedSessionHandler();
        else
            mFileReceivedSessionHandler = new FileReceivedSessionHandler(tempDir);

        mSession.setSessionHandler(mFileReceivedSessionHandler);
    }

    /**
     * 发送文件
     *
     * @param filePath 文件路径
     * @return 返回传输任务
     * @throws Exception
     */
    public FileTransferTask transferFile(String filePath) throws Exception {
        // Sending is refused until the session has been started.
        if (!mSession.isStarted()) {
            throw new Exception("连接已关闭");
        }
        // The path constructor opens the file now, so a missing file throws here instead of on the
        // sender thread.
        FileTransferTask fileTransferTask = new FileTransferTask(mSession, filePath);
        mTransferThread.addTransferTask(fileTransferTask);
        return fileTransferTask;
    }

    /**
     * 发送文件
     *
     * @param fileInputStream 文件流
     * @param fileName        文件名
     * @param fileSize        文件大小
     * @return 返回传输任务
     * @throws Exception
     */
    public FileTransferTask transferFile(InputStream fileInputStream, String fileName, long fileSize) throws Exception {
        if (!mSession.isStarted()) {
            throw new Exception("连接已关闭");
        }
        FileTransferTask fileTransferTask = new FileTransferTask(mSession, fileInputStream, fileName, fileSize);
        mTransferThread.addTransferTask(fileTransferTask);
        return fileTransferTask;
    }

    /**
     * 开启连接
     */
    public void start() throws Exception {
        // An already started session is left as is; a failed connect throws without creating a
        // sender thread.
        if (!mSession.isStarted()) {
            if (!mSession.start().isSucceeded()) {
                throw new Exception("连接服务器失败");
            } else {
                mTransferThread = new TransferThread();
                mTransferThread.start();
            }
        }
    }

    /**
     * 关闭连接
     */
    public void close() {
        // Tasks still queued when the thread is aborted are never sent.
        mSession.close();
        if (mTransferThread != null) {
            mTransferThread.abort();
            mTransferThread = null;
        }
    }

    /**
     * 是否开启
     */
    public boolean isStarted() {
        return mSession.isStarted();
    }

    /**
     * 设置文件接收暂存目录
     */
    public void setTempDir(String mTempDir) {
        ((FileReceivedSessionHandler) mFileReceivedSessionHandler).setTempDir(mTempDir);
    }

    /**
     * 自定义文件接收处理器
     */
    public void changeSessionHandler(SessionHandler handler) {
        // After this, setTempDir throws ClassCastException unless the new handler is a
        // FileReceivedSessionHandler or a subclass of it.
        mFileReceivedSessionHandler = handler;
        mSession.setSessionHandler(mFileReceivedSessionHandler);
    }
}
