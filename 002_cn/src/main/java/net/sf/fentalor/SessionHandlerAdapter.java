package net.sf.fentalor;

/**
 * A SessionHandler that does nothing; subclasses override what they need.
 */
public class SessionHandlerAdapter implements SessionHandler {

    public void objectReceived(Session session, Object obj) throws Exception {
    }

    public void sessionClosed(Session session) throws Exception {
    }

    public void exceptionCaught(Session session, Throwable cause) {
    }
}
