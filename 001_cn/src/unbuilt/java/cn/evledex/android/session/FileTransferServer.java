/*
 * TCP server that accepts connections, gives each one its own receive handler, and lets the caller
 * push files to a chosen session. createServer builds the instance and listenOn starts the
 * acceptor. The acceptor handler configures and starts each accepted session and broadcasts its
 * arrival. transferFileTo lazily creates one TransferThread per session in mTransferMap and queues
 * tasks on it; stop closes the acceptor and aborts those threads.
 */
package cn.evledex.android.session;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.evledex.android.MMApplication;

import net.sf.fentalor.Session;
import net.sf.fentalor.SessionAcceptor;
import net.sf.fentalor.SessionAcceptorHandler;
import net.sf.fentalor.SessionType;
import net.sf.fentalor.decoder.ByteArrayDecoder;
import net.sf.fentalor.encoder.ByteArrayEncoder;
import net.sf.fentalor.session.SessionFactory;

/** 文件传输服务器类 */
public class FileTransferServer {
	public static final String TAG = "FileTransferServer";
	private SessionAcceptor mAcceptor;
	private List<Session> mSessions = Collections.synchronizedList(new ArrayList<Session>());
	String mTempDir;
	boolean receiveToMemory = false;
	/**
	 * Keyed by session, so tasks for the same connection share one thread.
	 */
	private Map<Session, TransferThread> mTransferMap = new HashMap<Session, TransferThread>();

	SessionAcceptorHandler mAcceptorHandler = new SessionAcceptorHandler() {

		@Override
		public void exceptionCaught(SessionAcceptor acceptor, Throwable cause) {
			cause.printStackTrace();
		}

		@Override
		public void sessionAccepted(SessionAcceptor acceptor, Session session) {
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			Log.d(TAG, String.format("接收到新连接[%s:%d]", address.getHostName(), address.getPort()));

			session.setPacketEncoder(new ByteArrayEncoder());
			session.setPacketDecoder(new ByteArrayDecoder());
			// A new handler per session keeps each connection's parsing state separate. A null or
			// empty temp directory, which the constructor records in receiveToMemory, selects
			// in-memory text receiving instead.
			session.setSessionHandler(receiveToMemory ? new MemoryTextReceivedSessionHandler() : new FileReceivedSessionHandler(mTempDir));
			session.start();
			MMApplication.broadcastMessage(SessionMessageType.SERVER_ACCEPTED_NEW_CONNECTION, new TransferInfo(FileTransferServer.this, session));
		}
	};

	private FileTransferServer(String tempDir) {
		this.mTempDir = tempDir;
		mAcceptor = SessionFactory.createSessionAcceptor(SessionType.TCP);
		if (tempDir == null || tempDir.equals("")) {
			receiveToMemory = true;
		}
	}

	/**
	 * 创建文件传输服务实例
	 *
	 */
	public static FileTransferServer createServer(String tempDir) {
		return new FileTransferServer(tempDir);
	}

	/**
	 * 服务是否已经启动并且监听端口
	 *
	 * @return
	 */
	public boolean isStarted() {
		return mAcceptor != null && mAcceptor.isStarted();
	}

	/**
	 * 监听端口
	 *
	 * @param port 监听端口
	 * @throws IOException
	 */
	public void listenOn(int port) throws IOException {
		listenOn(null, port);
	}

	/**
	 * 监听端口
	 *
	 * @param address 本地监听地址
	 * @param port 监听端口
	 * @throws IOException
	 */
	public void listenOn(String address, int port) throws IOException {
		// Does nothing while the acceptor is already listening, so the first port set stays in
		// effect.
		if (mAcceptor == null || !mAcceptor.isStarted()) {
			// Without an address only the port is set; otherwise the acceptor binds to the given
			// local address.
			if (address == null) {
				mAcceptor.setListenPort(port);
			} else {
				mAcceptor.setListenAddress(new InetSocketAddress(address, port));
			}
			mAcceptor.setReuseAddress(true);
			mAcceptor.setAcceptorHandler(mAcceptorHandler);
			mAcceptor.start();

			Log.d(TAG, String.format("开始监听文件流,端口:%d", mAcceptor.getListenPort()));
		}
	}

	/**
	 * 停止监听端口，关闭服务
	 */
	public void stop() {
		// Closing the acceptor stops new connections, and each per-session transfer thread is then
		// aborted.
		mAcceptor.close();
		for (Map.Entry<Session, TransferThread> entry : mTransferMap.entrySet()) {
			TransferThread transferThread = entry.getValue();
			transferThread.abort();
		}
	}

	/**
	 * 转发文件
	 *
	 * @param session 远程会话
	 * @param stream 文件输入流
	 * @param fileName 文件名
	 * @param filesize 文件大小
	 * @return
	 * @throws Exception
	 */
	public FileTransferTask transferFileTo(Session session, InputStream stream, String fileName, long filesize) throws Exception {
		// Delegates with a modification time of 0.
		return transferFileTo(session, stream, fileName, filesize, 0);
	}

	/**
	 * 转发文件
	 *
	 * @param session 远程会话
	 * @param stream 文件输入流
	 * @param fileName 文件名
	 * @param filesize 文件大小
	 * @param modifyTime
	 * @return
	 * @throws Exception
	 */
	public FileTransferTask transferFileTo(Session session, InputStream stream, String fileName, long filesize, long modifyTime) throws Exception {
		// Rejects a session that is no longer started before any thread is created for it.
		if (!session.isStarted()) {
			throw new Exception("连接已关闭");
		}

		FileTransferTask task = new FileTransferTask(session, stream, fileName, filesize);
		TransferThread transferThread = mTransferMap.get(session);
		// The first transfer to a session creates and starts its thread; later transfers reuse it.
		if (transferThread == null) {
			transferThread = new TransferThread();
			mTransferMap.put(session, transferThread);
			transferThread.start();
		}
		transferThread.addTransferTask(task);
		return task;
	}
}
