package net.sf.fentalor.session.bio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

import net.sf.fentalor.SessionAcceptor;
import net.sf.fentalor.SessionAcceptorHandler;
import net.sf.fentalor.SessionType;

/**
 * A TCP acceptor: a thread accepts the connections and hands each to the handler as a
 * SocketSession, which the handler starts.
 */
public class SocketSessionAcceptor implements SessionAcceptor {
    private ServerSocket serverSocket;
    private SocketAddress listenAddress;
    private int listenPort;
    private boolean reuseAddress;
    private int backlog = 50;
    private SessionAcceptorHandler acceptorHandler;
    private volatile int acceptedCount;
    private volatile boolean started = false;

    public void start() throws Exception {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(reuseAddress);
        socket.bind(listenAddress != null ? listenAddress : new InetSocketAddress(listenPort), backlog);
        serverSocket = socket;
        started = true;
        new AcceptThread(socket).start();
    }

    public void close() {
        started = false;
        if (serverSocket != null) {
            try {
                // A blocked accept fails, which ends the accept thread.
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    class AcceptThread extends Thread {
        private ServerSocket socket;

        AcceptThread(ServerSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            while (started) {
                Socket accepted;
                try {
                    accepted = socket.accept();
                } catch (IOException e) {
                    if (started) {
                        acceptorHandler.exceptionCaught(SocketSessionAcceptor.this, e);
                        close();
                    }
                    return;
                }
                acceptedCount++;
                try {
                    acceptorHandler.sessionAccepted(SocketSessionAcceptor.this, new SocketSession(accepted));
                } catch (Exception e) {
                    acceptorHandler.exceptionCaught(SocketSessionAcceptor.this, e);
                }
            }
        }
    }

    public int getAcceptedCount() {
        return acceptedCount;
    }

    public SessionAcceptorHandler getAcceptorHandler() {
        return acceptorHandler;
    }

    public int getBacklog() {
        return backlog;
    }

    public SocketAddress getListenAddress() {
        return listenAddress;
    }

    /**
     * The port bound while started, else the one that was set.
     */
    public int getListenPort() {
        ServerSocket socket = serverSocket;
        return socket != null ? socket.getLocalPort() : listenPort;
    }

    public SessionType getSessionType() {
        return SessionType.TCP;
    }

    public boolean isReuseAddress() {
        return reuseAddress;
    }

    public boolean isStarted() {
        return started;
    }

    public void setAcceptorHandler(SessionAcceptorHandler handler) {
        this.acceptorHandler = handler;
    }

    public void setBacklog(int backlog) {
        this.backlog = backlog;
    }

    public void setListenAddress(SocketAddress address) {
        this.listenAddress = address;
    }

    public void setListenPort(int port) {
        this.listenPort = port;
    }

    public void setReuseAddress(boolean reuseAddress) {
        this.reuseAddress = reuseAddress;
    }
}
