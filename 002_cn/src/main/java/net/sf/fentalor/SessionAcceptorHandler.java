package net.sf.fentalor;

/**
 * Receives the sessions that a SessionAcceptor accepts.
 */
public interface SessionAcceptorHandler {

    /**
     * A new connection was accepted; the session is not started yet.
     */
    public void sessionAccepted(SessionAcceptor acceptor, Session session) throws Exception;

    /**
     * An exception was caught while accepting.
     */
    public void exceptionCaught(SessionAcceptor acceptor, Throwable cause);
}
