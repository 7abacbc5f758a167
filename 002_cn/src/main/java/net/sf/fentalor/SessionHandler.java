package net.sf.fentalor;

/**
 * Receives the decoded objects and the events of a session.
 */
public interface SessionHandler {

    /**
     * An object was decoded from a received packet.
     */
    public void objectReceived(Session session, Object obj) throws Exception;

    /**
     * The session was closed.
     */
    public void sessionClosed(Session session) throws Exception;

    /**
     * An exception was caught while the session worked.
     */
    public void exceptionCaught(Session session, Throwable cause);
}
