/*
 * Accepts TCP connections through a fentalor SessionAcceptor and gives each accepted session
 * byte-array codecs and its own receive handler. The handler writes to files in mTempDir, or keeps
 * content in memory when tempDir is null or empty. Outgoing files go through transferFileTo into a
 * per-session TransferThread queue, so sends to one peer run one after another in order. Typical
 * use is createServer, then listenOn, then transferFileTo; stop closes the acceptor and aborts
 * every queue thread.
 */
package cn.evledex.android.session;

import android.util.Log;

import cn.evledex.android.MMApplication;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.fentalor.Session;
import net.sf.fentalor.SessionAcceptor;
import net.sf.fentalor.SessionAcceptorHandler;
import net.sf.fentalor.SessionType;
import net.sf.fentalor.decoder.ByteArrayDecoder;
import net.sf.fentalor.encoder.ByteArrayEncoder;
import net.sf.fentalor.session.SessionFactory;

public class FileTransferServer {

    public static final String TAG = "FileTransferServer";

    private String mTempDir;
    /**
     * Decided once in the constructor and applied to every session accepted later.
     */
    private boolean receiveToMemory = false; // 是否接收到内存
    private SessionAcceptor mAcceptor;

    /**
     * One sender thread per session, created lazily by transferFileTo; stop is the only place
     * entries are removed.
     */
    private Map<Session, TransferThread> mTransferMap = new HashMap<Session, TransferThread>();

    private List<Session> mSessions = Collections.synchronizedList(new ArrayList<Session>());

    private FileTransferServer(String tempDir) {
        this.mTempDir = tempDir;
        mAcceptor = SessionFactory.createSessionAcceptor(SessionType.TCP);

        // A null or empty directory selects in-memory receiving.
        if (tempDir == null || tempDir.equals(""))
            receiveToMemory = true;
    }

    public static FileTransferServer createServer(String tempDir) {
        return new FileTransferServer(tempDir);
    }

    public void listenOn(int port) throws Exception {
        listenOn(null, port);
    }

    public void listenOn(String ip, int port) throws Exception {
        // Does nothing if the acceptor is already started, so a second listenOn cannot rebind a
        // running server.
        if (mAcceptor == null || !mAcceptor.isStarted()) {
            // A null ip sets only the port; otherwise the acceptor binds to the given address and
            // port.
            if (ip == null)
                mAcceptor.setListenPort(port);
            else
                mAcceptor.setListenAddress(new InetSocketAddress(ip, port));

            // Address reuse lets the server bind the port again soon after a previous socket on it
            // closed.
            mAcceptor.setReuseAddress(true);
            mAcceptor.setAcceptorHandler(mAcceptorHandler);
            mAcceptor.start();

            Log.d(TAG, String.format("开始监听文件流,端口:%d", mAcceptor.getListenPort()));
        }
    }

    public void stop() {
        // Tasks still waiting in a queue are dropped along with their threads.
        mAcceptor.close();
        for (Map.Entry<Session, TransferThread> c : mTransferMap.entrySet()) {

            c.getValue().abort();
        }
        mTransferMap.clear();
    }

    public boolean isStarted() {
        return mAcceptor != null && mAcceptor.isStarted();
    }

    /**
     * Sends with no delay.
     */
    public FileTransferTask transferFileTo(Session session, InputStream fileInputStream, String fileName, long fileSize) throws Exception {
        return transferFileTo(session, fileInputStream, fileName, fileSize, 0);
    }


    /**
     * 发送文件
     *
     * @param fileInputStream 文件流
     * @param fileName        文件名
     * @param fileSize        文件大小
     * @param delay           延时发送（毫秒）
     * @return 返回传输任务
     * @throws Exception
     */
    public FileTransferTask transferFileTo(Session session, InputStream fileInputStream, String fileName, long fileSize, long delay)
            throws Exception {
        // Rejects a closed session before anything is queued.
        if (!session.isStarted()) {
            throw new Exception("连接已关闭");
        }
        FileTransferTask fileTransferTask = new FileTransferTask(session, fileInputStream, fileName, fileSize, delay);

        // Because each session has a single thread, two files sent to the same peer never
        // interleave their frames; the receiver parses one header and body at a time.
        TransferThread transferThread; // 确保每个连接队列的稳定性
        transferThread = mTransferMap.get(session);
        if (transferThread == null) {
            transferThread = new TransferThread();
            mTransferMap.put(session, transferThread);
            transferThread.start();
        }
        // The task is returned so the caller can cancel it or match it to later broadcasts.
        transferThread.addTransferTask(fileTransferTask);
        return fileTransferTask;
    }


    /**
     * Each session gets a new handler instance, because the handler holds parse state for one byte
     * stream.
     */
    SessionAcceptorHandler mAcceptorHandler = new SessionAcceptorHandler() {
        @Override
        public void sessionAccepted(SessionAcceptor sa, Session session) throws Exception {
            InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
            Log.d(TAG, String.format("接收到新连接[%s:%d]", address.getHostName(), address.getPort()));
            // Byte-array codecs match the handler, which casts each received object to byte[].
            session.setPacketEncoder(new ByteArrayEncoder());
            session.setPacketDecoder(new ByteArrayDecoder());

            FileReceivedSessionHandler handler;
            if (receiveToMemory)
                handler = new MemoryTextReceivedSessionHandler();
            else
                handler = new FileReceivedSessionHandler(mTempDir);
            session.setSessionHandler(handler);
            // Codecs and handler are attached before start, so the session begins with them in
            // place.
            session.start();
            MMApplication.broadcastMessage(SessionMessageType.SERVER_ACCEPTED_NEW_CONNECTION,
                    new TransferInfo(FileTransferServer.this,
                            session));
        }

        @Override
        public void exceptionCaught(SessionAcceptor sa, Throwable cause) {
            cause.printStackTrace();
        }
    };
}
