package net.sf.fentalor;

import java.net.SocketAddress;

/**
 * A SessionAcceptor interface is the interface for all servers used to accept
 * incoming connections on a network port.
 */
public interface SessionAcceptor {

    /**
     * close the pending accept ports.
     */
    public void close();

    /**
     * Get all accepted peers count by current moment.
     * 
     * @return the client count.
     */
    public int getAcceptedCount();

    /**
     * Get the SessionAcceptorHandler used to receive the messages
     * 
     * @return the packet handler
     */
    public SessionAcceptorHandler getAcceptorHandler();

    /**
     * Get the maximum queue length for incoming connection indications (a
     * request to connect). If a connection indication arrives when the queue is
     * full, the connection is refused.
     */
    public int getBacklog();

    /**
     * Get the listen address of this acceptor to listen the socket address
     * 
     * @return the socket address
     */
    public SocketAddress getListenAddress();

    /**
     * Get the listen port
     * 
     * @return the listen port.
     */
    public int getListenPort();

    /**
     * Get the session type
     * 
     * @return the session type
     */
    public SessionType getSessionType();

    /**
     * If true, the server can reuse the listen address.
     */
    public boolean isReuseAddress();

    /**
     * Check the server is start
     * 
     * @return true,it is start. false is not start.
     */
    public boolean isStarted();

    /**
     * A session acceptor will set the SessionAcceptorHandler and receive the
     * messages by it.
     * 
     * @param handler
     *            the packet handler
     */
    public void setAcceptorHandler(SessionAcceptorHandler handler);

    /**
     * The maximum queue length for incoming connection indications (a request
     * to connect). If a connection indication arrives when the queue is full,
     * the connection is refused.
     */
    public void setBacklog(int backlog);

    /**
     * Set the listen address of this acceptor to listen the socket address
     * 
     * @param address
     *            the socket address
     */
    public void setListenAddress(SocketAddress address);

    /**
     * Set the listen port to start listen the remote request and create the
     * peer.
     * 
     * @param port
     *            the listen port
     */
    public void setListenPort(int port);

    /**
     * Set whether the server may reuse the listen address.
     */
    public void setReuseAddress(boolean reuseAddress);

    /**
     * Starts the Server
     */
    public void start() throws Exception;
}
